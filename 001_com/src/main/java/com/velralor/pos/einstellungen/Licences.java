package com.velralor.pos.einstellungen;



import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;

import android.app.Activity;


import com.velralor.pos.R;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;


/**
 * Holds no state; callers use only the static addLicences method, so no instance is needed.
 */
public class Licences {
    /**
     * Must run on the UI thread because it creates a WebView and shows a dialog.
     */
    public static void addLicences(final Activity activity) {
        Notices notices = new Notices();

        // The single notice variable is reassigned for every library; this does not affect earlier
        // entries because each previous object has already been handed to addNotice.
        Notice notice = new Notice("ViewPagerIndicator", "http://viewpagerindicator.com", "Copyright 2012 Jake Wharton", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        // This entry is the only one using the MIT license object; every other notice in the list
        // uses Apache 2.0, so copying a neighbouring line for a new library may need a different
        // license object.
        notice = new Notice("Android Form EditText", "https://github.com/vekexasia/android-edittext-validator", "Copyright (c) 2012 Andrea Baccega <me@andreabaccega.com>", new MITLicense());
        notices.addNotice(notice);

        notice = new Notice("DragSortListView", "https://github.com/bauerca/drag-sort-listview", "Copyright 2012 Carl Bauer", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("XMLBeans", "http://xmlbeans.apache.org", "Copyright 2004 The Apache Software Foundation", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("TokenAutoComplete", "https://github.com/splitwise/TokenAutoComplete", "Copyright 2013 splitwise", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("Color Picker", "https://github.com/gabrielemariotti/colorpickercollection", "Copyright 2013-2014 Gabriele Mariotti", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("exp4j", "http://www.objecthunter.net/exp4j", "Copyright frank.asseg@objecthunter.net", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("ckChangeLog", "https://github.com/cketti/ckChangeLog", "Copyright by Karsten Priegnitz", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("Android Progress Button", "https://github.com/razir/ProgressButton", "Copyright Anton Hadutski", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("okhttp", "https://github.com/square/okhttp", "Copyright 2019 Square, Inc.", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("Commons Collections", "https://commons.apache.org/proper/commons-collections/", "Copyright 2019 The Apache Software Foundation", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("CurrencyEditText", "https://github.com/BlacKCaT27/CurrencyEditText", "BlacKCaT27", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("Picasso", "https://github.com/square/picasso", "Copyright 2013 Square, Inc.", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("android-file-chooser", "https://github.com/hedzr/android-file-chooser", "Copyright 2015-2019 Hedzr Yeh.", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("TedPermission", "https://github.com/ParkSangGwon/TedPermission", "Copyright 2021 Ted Park", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("CookieBar 2", "https://github.com/AviranAbady/CookieBar2", "Copyright 2018, Aviran Abady.", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("Jackson", "https://github.com/FasterXML/jackson", "", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("ToastCompat", "https://github.com/PureWriter/ToastCompat", "Copyright 2017 drakeet", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("Android-FileLogger", "https://github.com/bosphere/Android-FileLogger", "Copyright 2018 Yang Bo", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("TapTargetView", "https://github.com/KeepSafe/TapTargetView", "Copyright 2016 Keepsafe Software Inc.", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("DeepLinkDispatch", "https://github.com/airbnb/DeepLinkDispatch", "Copyright 2015-2020 Airbnb, Inc.", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("ZoomLayout", "https://github.com/natario1/ZoomLayout", "Copyright 2017 Otalia Studios", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        notice = new Notice("AndroidTagGroup", "https://github.com/2dxgujun/AndroidTagGroup", "Copyright 2015 Jun Gu", new ApacheSoftwareLicense20());
        notices.addNotice(notice);

        // The three texts are looked up through the activity rather than a stored context, so they
        // follow its current locale and configuration; the header message string is what
        // setNoticesCssStyle receives below.
        String title = activity.getString(R.string.licences);
        String commandName = activity.getString(R.string.notice_close);
        String license = activity.getString(R.string.licenses_header_message);

        // LicensesDialog renders the notices with the header template into HTML, shows them in a
        // WebView inside an AlertDialog and closes it with the close button.
        new LicensesDialog.Builder(activity)
                .setNotices(notices)
                .setNoticesCssStyle(license)
                .setTitle(title)
                .setCloseText(commandName)
                .build()
                .show();
    }
}
