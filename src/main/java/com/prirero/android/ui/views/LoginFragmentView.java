/*
 * Sets up the login pager with one ActivationPageFragment per entry of activationInfo.pages, added
 * to and removed from the child fragment manager as the pager asks for pages. It also sets up the
 * two footer buttons. An Email footer opens a mail composer with its address, subject and body.
 * Any other type except Unknown opens its URL. A missing or Unknown footer leaves its button as
 * the layout has it. onDestroy detaches the adapter.
 */
package com.prirero.android.ui.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirero.android.R;
import com.prirero.android.fragments.ActivationPageFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.models.ActivationInfo;

/**
 * View of the login screen: a pager with one page per activation page, and the footer actions
 * (write an email, open a URL).
 */
public class LoginFragmentView extends CoreFragmentView {

    private final LoginFragment mFragment;
    private final ViewPager mPager;

    public LoginFragmentView(LoginFragment fragment, View view) {
        super(view);
        mFragment = fragment;
        mPager = (ViewPager) view.findViewById(R.id.pager);
    }

    public void setPager(final ActivationInfo activationInfo) {
        final FragmentManager pages = mFragment.getChildFragmentManager();
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Null pages give an empty pager rather than an exception.
                return activationInfo.pages == null ? 0 : activationInfo.pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = ActivationPageFragment.newInstance(activationInfo.pages.get(position));
                // The add runs at once so the page's view exists when the pager calls
                // isViewFromObject.
                pages.beginTransaction().add(container.getId(), page, "page" + position).commitAllowingStateLoss();
                pages.executePendingTransactions();
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                // Pages the pager drops are removed from the fragment manager; instantiateItem
                // creates a new fragment when the user comes back to one.
                pages.beginTransaction().remove((Fragment) page).commitAllowingStateLoss();
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return ((Fragment) page).getView() == view;
            }
        });
        setFooter((Button) getView().findViewById(R.id.left_footer), activationInfo.leftFooter);
        setFooter((Button) getView().findViewById(R.id.right_footer), activationInfo.rightFooter);
    }

    private void setFooter(Button button, final ActivationInfo.Footer footer) {
        // Returns before the visibility is touched, so the button keeps its layout visibility.
        if (footer == null || footer.getType() == ActivationInfo.Footer.FooterType.Unknown) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(ActivationHelper.translateBranding(footer.title));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (footer.getType() == ActivationInfo.Footer.FooterType.Email) {
                    // ACTION_SENDTO with a mailto: URI offers only apps that handle email.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + footer.email));
                    intent.putExtra(Intent.EXTRA_SUBJECT, ActivationHelper.translateBranding(footer.subject));
                    intent.putExtra(Intent.EXTRA_TEXT, ActivationHelper.translateBranding(footer.body));
                } else {
                    // Reached for every type other than Email, since Unknown was filtered out
                    // above.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(footer.url));
                }
                mFragment.startActivity(intent);
            }
        });
    }

    /**
     * Called from the fragment's onDestroy.
     */
    public void onDestroy() {
        // Clearing the adapter stops the pager from asking it for pages after the fragment is
        // destroyed.
        mPager.setAdapter(null);
    }
}
