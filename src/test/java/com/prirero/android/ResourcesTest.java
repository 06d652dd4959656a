package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.prirero.android.ui.views.ListFragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void listLayoutBindsToTheListViewHolder() {
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_list_nav, null);
        ListFragmentView.ListViewHolder holder = new ListFragmentView.ListViewHolder(view);
        assertEquals(view, holder.getView());
        assertNotNull(view.findViewById(R.id.no_data_button));
    }
}
