package com.velralor.pos.einstellungen;

import app.ui.helpers.ExpressionParser;

import licencedialog.CloseClickListener;
import licencedialog.LicenceDismissListener;
import licencedialog.LicenceShowListener;
import licencedialog.LicenceState;
import licencedialog.LicenceWebChromeClient;

import licences.ApacheLicense;
import licences.MitLicense;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.velralor.pos.R;

import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.util.HashMap;

/**
 * Builds the list of third-party notices and shows it as HTML in a WebView inside an AlertDialog.
 */
public class Licences {
    /**
     * Must run on the UI thread because it creates a WebView and shows a dialog. Nothing is shown
     * if building the HTML fails.
     */
    public static void addLicences(final Activity activity) {
        Notices notices = new Notices();

        Notice notice = new Notice("ViewPagerIndicator", "http://viewpagerindicator.com", "Copyright 2012 Jake Wharton", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Android Form EditText", "https://github.com/vekexasia/android-edittext-validator", "Copyright (c) 2012 Andrea Baccega <me@andreabaccega.com>", new MitLicense());
        notices.addNotice(notice);

        notice = new Notice("DragSortListView", "https://github.com/bauerca/drag-sort-listview", "Copyright 2012 Carl Bauer", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("XMLBeans", "http://xmlbeans.apache.org", "Copyright 2004 The Apache Software Foundation", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("TokenAutoComplete", "https://github.com/splitwise/TokenAutoComplete", "Copyright 2013 splitwise", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Color Picker", "https://github.com/gabrielemariotti/colorpickercollection", "Copyright 2013-2014 Gabriele Mariotti", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("exp4j", "http://www.objecthunter.net/exp4j", "Copyright frank.asseg@objecthunter.net", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("ckChangeLog", "https://github.com/cketti/ckChangeLog", "Copyright by Karsten Priegnitz", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Android Progress Button", "https://github.com/razir/ProgressButton", "Copyright Anton Hadutski", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("okhttp", "https://github.com/square/okhttp", "Copyright 2019 Square, Inc.", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Commons Collections", "https://commons.apache.org/proper/commons-collections/", "Copyright 2019 The Apache Software Foundation", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("CurrencyEditText", "https://github.com/BlacKCaT27/CurrencyEditText", "BlacKCaT27", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Picasso", "https://github.com/square/picasso", "Copyright 2013 Square, Inc.", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("android-file-chooser", "https://github.com/hedzr/android-file-chooser", "Copyright 2015-2019 Hedzr Yeh.", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("TedPermission", "https://github.com/ParkSangGwon/TedPermission", "Copyright 2021 Ted Park", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("CookieBar 2", "https://github.com/AviranAbady/CookieBar2", "Copyright 2018, Aviran Abady.", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Jackson", "https://github.com/FasterXML/jackson", "", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("ToastCompat", "https://github.com/PureWriter/ToastCompat", "Copyright 2017 drakeet", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("Android-FileLogger", "https://github.com/bosphere/Android-FileLogger", "Copyright 2018 Yang Bo", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("TapTargetView", "https://github.com/KeepSafe/TapTargetView", "Copyright 2016 Keepsafe Software Inc.", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("DeepLinkDispatch", "https://github.com/airbnb/DeepLinkDispatch", "Copyright 2015-2020 Airbnb, Inc.", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("ZoomLayout", "https://github.com/natario1/ZoomLayout", "Copyright 2017 Otalia Studios", new ApacheLicense());
        notices.addNotice(notice);

        notice = new Notice("AndroidTagGroup", "https://github.com/2dxgujun/AndroidTagGroup", "Copyright 2015 Jun Gu", new ApacheLicense());
        notices.addNotice(notice);

        String title = activity.getString(R.string.licences);
        String commandName = activity.getString(R.string.notice_close);
        String license = activity.getString(R.string.licenses_header_message);

        String body;
        try {
            ExpressionParser expressionParser = new ExpressionParser();
            expressionParser.cache = new HashMap<>();
            expressionParser.context = activity;
            expressionParser.template = activity.getResources().getString(R.string.licenses_header_message);
            expressionParser.notices = notices;
            expressionParser.template = license;
            // The notices and the header template are rendered into one HTML string, which becomes
            // the WebView content below.
            body = expressionParser.build();
        } catch (Exception e) {
            // Any failure while building the HTML is rethrown unchecked, so the caller gets an
            // IllegalStateException and no dialog appears.
            throw new IllegalStateException(e);
        }

        // This state object is handed only to the dismiss listener.
        final LicenceState state = new LicenceState();

        WebView contentView = new WebView(activity);
        WebSettings settings = contentView.getSettings();
        // With multiple windows enabled, links that ask for a new window are passed to the
        // WebChromeClient's onCreateWindow instead of opening in this view.
        settings.setSupportMultipleWindows(true);

        // Set before loading the content so the client is in place for links on the first page.
        contentView.setWebChromeClient(new LicenceWebChromeClient(activity));
        // A null base URL means the page gets "about:blank" as its base, so relative links in the
        // body do not resolve.
        contentView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title)
                .setView(contentView)
                .setPositiveButton(commandName, new CloseClickListener());

        AlertDialog showLicencesDialog = builder.create();
        // Both listeners are attached before show(), so the show listener fires for this display.
        showLicencesDialog.setOnDismissListener(new LicenceDismissListener(state));
        showLicencesDialog.setOnShowListener(new LicenceShowListener());
        showLicencesDialog.show();
    }
}
