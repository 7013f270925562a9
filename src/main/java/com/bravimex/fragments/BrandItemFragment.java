/*
 * Shows one page of the brand slider: the index given to newInstance picks a BrandItem from the
 * parent BrandsFragment, and this fragment shows that item's text, logo and picture. The index
 * travels through the fragment arguments and is read in onCreate. It is used in onActivityCreated,
 * once the views exist and the parent can be reached. The parent must be a BrandsFragment holding
 * an item at that index, since both the recolouring and the lookup cast getParentFragment() to it.
 */
package com.bravimex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.es.R;
import com.bravimex.helpers.Constants;
import com.bravimex.model.BrandItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public class BrandItemFragment extends ParentFragment {

    /**
     * Index into the parent's brand list, read back from the "POSITION" argument.
     */
    private int position;

    private ImageView imgBrandImage, imgBrandLogo;
    private TextView txtContent, txtReadMore;

    private BrandItem mBrandItem;
    private View view;

    public static Fragment newInstance(int position) {
        BrandItemFragment mBrandItemFragment = new BrandItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        mBrandItemFragment.setArguments(bundle);
        return mBrandItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        position = bundle.getInt("POSITION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.brand_page_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void initViews(View view) {
        imgBrandLogo = (ImageView) view.findViewById(R.id.imgBrandLogo);
        imgBrandImage = (ImageView) view.findViewById(R.id.imgBrandImage);
        txtReadMore = (TextView) view.findViewById(R.id.txtReadMore);
        txtContent = (TextView) view.findViewById(R.id.txtContent);

        txtReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BrandsFragment)getParentFragment()).updateBackground();

        mBrandItem = ((BrandsFragment) getParentFragment()).getItemAtPosition(position);

        // Both stored paths are appended to FILES_BASE_URL with no separator added.
        String brandImageUrl = Constants.FILES_BASE_URL + mBrandItem.mBrandImageUrl;
        String brandLogoUrl = Constants.FILES_BASE_URL + mBrandItem.mBrandLogoUrl;

        Log.i("brand image url", brandImageUrl);

        // An item without a colour keeps the light page.
        if ("black".equalsIgnoreCase(mBrandItem.mBackgroundColor)) {
            txtContent.setTextColor(Color.WHITE);
        }
        txtContent.setText(mBrandItem.content);
        // The read-more link is made visible only for a non-empty url on a tablet; otherwise its
        // visibility stays as the layout sets it.
        if (mBrandItem.url != null && mBrandItem.url.length() > 0) {
            if(isTablet())
                txtReadMore.setVisibility(View.VISIBLE);
        }

        AQuery mAQuery=new AQuery(getActivity());
        // recycle binds AQuery to this page's root view, so the id() lookups below find this
        // page's views.
        mAQuery.recycle(view);

        // Memory and file caching are on and the target width is 400; a fallback resource of 0
        // means none.
        mAQuery.id(R.id.imgBrandLogo).image(brandLogoUrl, true, true, 400, 0, new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                Log.i("BrandItemFragment, logo", "called");
                super.callback(url, iv, bm, status);
                iv.setImageBitmap(bm);
            }
        });
        mAQuery.id(R.id.imgBrandImage).image(brandImageUrl, true, true, 400, 0, new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                super.callback(url, iv, bm, status);
                Log.i("BrandItemFragment, image", "called: "+url);
                // A null bitmap marks a failed fetch; it is logged and then still set, which
                // leaves the view empty.
                if(bm==null)
                {
                    Log.e("brandimage", "error fetching: "+url);
                }
                iv.setImageBitmap(bm);
            }
        });
    }

    /**
     * Hands the item's url to whatever app handles ACTION_VIEW; it runs only from the read-more
     * link.
     */
    private void loadWebView() {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBrandItem.url));
        startActivity(browseIntent);
    }
}
