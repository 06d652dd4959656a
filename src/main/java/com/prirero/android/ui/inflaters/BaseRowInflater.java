package com.prirero.android.ui.inflaters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavDocument;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

/**
 * Base of the row inflaters that turn a data source's rows into list rows: the nav document's row
 * templates rendered with a row's values, shown in the row layout.
 */
public class BaseRowInflater {

    public static BaseRowInfo preCalculate(NavDocument navDoc, Map<String, Object> row) {
        BaseRowInfo info = new BaseRowInfo();
        Map<String, String> templates = navDoc.getRowTemplates();
        if (templates != null) {
            RenderValues rv = new RenderValues(row);
            info.title = MustacheHelper.execute(templates.get("title"), rv);
            info.subtitle = MustacheHelper.execute(templates.get("subtitle"), rv);
            info.header = MustacheHelper.execute(templates.get("header"), rv);
        }
        return info;
    }

    public static View inflate(BaseRowInfo info, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_model, parent, false);
        ((TextView) view.findViewById(R.id.row_title)).setText(info.title);
        TextView subtitle = (TextView) view.findViewById(R.id.row_subtitle);
        subtitle.setText(info.subtitle);
        subtitle.setVisibility(Strings.isNullOrEmpty(info.subtitle) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * What a row inflater precomputes for one row; it is paired with the row's value map.
     */
    public static class BaseRowInfo {
        public String title;
        public String subtitle;
        public String header;
    }
}
