/*
 * Shows one e-card full screen and offers ways to send it. onCreate reads the image name,
 * greeting, id and return flag from the intent extras and finishes at once if the image name is
 * missing or empty. loadImage shows the picture from the local e-card directory, or downloads it,
 * caches it there and then shows it, and locks the screen orientation to the picture's shape. The
 * SMS, email, share and Done handlers each act only when that cached file exists, so they do
 * nothing until loading has stored it. Translate starts Translator for a result, and
 * onActivityResult hands the returned text to a dialog that appends it to the greeting, replaces
 * the greeting or cancels.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcardViewerFull extends Activity {

    /**
     * These extra keys are public and mutable; EcardViewerAdapter uses them to fill the launching
     * bundle.
     */
    public static String KEY_IMAGE = "IMAGE";
    public static String KEY_GREETING = "GREETING";
    public static String KEY_ECARDID = "_ID";
    public static String KEY_RETURN = "RETURN";

    private ImageView imgPicture;
    private EditText txtbGreeting;
    private AbsoluteLayout picView;
    private LinearLayout txtView;
    private LinearLayout optionView;
    private LinearLayout iconsView;
    private ProgressBar pgbLoad;
    private TextView txtvLoad;
    private LinearLayout loadView;
    private Button btnDone;
    private ImageButton btnShare;
    private ImageButton btnToSms;
    private ImageButton btnToEmail;
    private ImageButton btnTranslate;

    private String imageUrl = "";
    private String greeting = "";
    private String ecardId = "";
    /**
     * Stays "N" unless the extras carry exactly "Y" under KEY_RETURN.
     */
    private String if_return = "N";

    /**
     * The request code used for Translator and checked again in onActivityResult.
     */
    private int INT_TRAN_INTENT = 1;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecard_viewer_full);

        // The views are looked up before the extras are checked, so they exist even on the paths
        // that finish early.
        txtView = (LinearLayout) findViewById(R.id.ecard_viewer_full_layout_text);
        txtbGreeting = (EditText) findViewById(R.id.ecard_viewer_full_text);
        picView = (AbsoluteLayout) findViewById(R.id.ecard_viewer_full_layout_pic);
        imgPicture = (ImageView) findViewById(R.id.ecard_viewer_full_img_pic);
        optionView = (LinearLayout) findViewById(R.id.ecard_viewer_full_layout_option);
        iconsView = (LinearLayout) findViewById(R.id.ecard_viewer_full_layout_icons);
        btnDone = (Button) findViewById(R.id.ecard_viewer_full_btn_done);
        btnToSms = (ImageButton) findViewById(R.id.ecard_viewer_full_btn_sms);
        btnToEmail = (ImageButton) findViewById(R.id.ecard_viewer_full_btn_email);
        btnShare = (ImageButton) findViewById(R.id.ecard_viewer_full_btn_share);
        btnTranslate = (ImageButton) findViewById(R.id.ecard_viewer_full_btn_translate);
        loadView = (LinearLayout) findViewById(R.id.ecard_viewer_full_layout_load);
        pgbLoad = (ProgressBar) findViewById(R.id.ecard_viewer_full_pgb_load);
        txtvLoad = (TextView) findViewById(R.id.ecard_viewer_full_txtv_load);

        Bundle bundle = getIntent().getExtras();

        // finish() does not end onCreate; the if/else chain skips the remaining setup, so no
        // listeners are set on any of the early-finish paths.
        if (bundle == null) {
            finish();
        } else if (bundle.containsKey(KEY_IMAGE) == false) {
            finish();
        } else {
            imageUrl = bundle.getString(KEY_IMAGE);
            if (imageUrl == null) {
                finish();
            } else if (imageUrl.length() == 0) {
                finish();
            } else {
                if (bundle.containsKey(KEY_GREETING)) {
                    greeting = bundle.getString(KEY_GREETING);
                    if (greeting != null) {
                        if (greeting.length() > 0) {
                            // The signature is appended on a new line only when both it and the
                            // greeting are non-empty; greeting "Happy" with signature "Sig" gives
                            // "Happy\nSig". An empty greeting leaves the text box as the layout
                            // set it.
                            if (Setting.get_signature(this).length() > 0) {
                                greeting += "\n"
                                        + Setting.get_signature(this);
                            }
                            txtbGreeting.setText(greeting);
                        }
                    }
                }

                if (bundle.containsKey(KEY_ECARDID)) {
                    ecardId = bundle.getString(KEY_ECARDID);
                    // A null id is stored as an empty string.
                    if (ecardId == null) {
                        ecardId = "";
                    }
                }

                if (bundle.containsKey(KEY_RETURN)) {
                    if (bundle.getString(KEY_RETURN).equals("Y")) {
                        if_return = "Y";
                    }
                }

                // Return mode shows only the Done button and hides the row of send icons.
                if (if_return.equals("Y")) {
                    btnDone.setVisibility(View.VISIBLE);
                    iconsView.setVisibility(View.GONE);
                } else {
                    btnDone.setVisibility(View.GONE);
                    iconsView.setVisibility(View.VISIBLE);
                }

                // loadImage may return before a download has finished, so the listeners below are
                // set while the image is still loading.
                loadImage();

                btnToSms.setOnClickListener(mmsOnClick);
                btnToEmail.setOnClickListener(emailOnClick);
                btnShare.setOnClickListener(shareOnClick);
                btnTranslate.setOnClickListener(tranOnClick);
                btnDone.setOnClickListener(insertOnClick);
            }
        }
    }

    private void loadImage() {
        // imageUrl serves both as a relative path under ecardDir() and as the suffix of the cloud
        // URL, and the send handlers look for the file at this same local path.
        final String localUrl = GlobParams.ecardDir() + imageUrl;
        String cloudUrl = GlobParams.ECARD_FULL_SIZE_URL + imageUrl;

        File f = new File(localUrl);
        // On a local hit the picture is shown, the loading panel is hidden and the options appear.
        // A failed decode falls through to the download.
        if (f.exists()) {
            Bitmap bmp = ImageWorker.getLocalBitmap(localUrl);
            if (bmp != null) {
                imgPicture.setBackgroundDrawable(new BitmapDrawable(bmp));
                loadView.setVisibility(View.GONE);
                optionView.setVisibility(View.VISIBLE);
                setScreenOrientation(bmp);
                return;
            }
        }

        ImageLoader imgLoader = new ImageLoader();
        ImageLoader.ImageCallback imgCb = new ImageLoader.ImageCallback() {

            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // On failure the progress bar is hidden and the fail message is shown; optionView
                // keeps the visibility the layout gave it.
                if (imageDrawable == null) {
                    pgbLoad.setVisibility(View.GONE);
                    txtvLoad.setText(getString(R.string.ecardviewer_load_fail));
                } else {
                    Bitmap bmp = ImageWorker.drawableToBitmap(imageDrawable);
                    if (bmp == null) {
                        pgbLoad.setVisibility(View.GONE);
                        txtvLoad.setText(getString(R.string.ecardviewer_load_fail));
                    } else {
                        // The file is written before the picture is shown, and the send and Done
                        // handlers find it only if this write succeeded.
                        ImageWorker.writeImageByBitmap(bmp, localUrl, 100, true);
                        setScreenOrientation(bmp);

                        // The downloaded drawable itself is shown, not the bitmap converted from
                        // it.
                        imgPicture.setBackgroundDrawable(imageDrawable);
                        loadView.setVisibility(View.GONE);
                        optionView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        imgLoader.loadDrawable(cloudUrl, imgCb);
    }

    private void setScreenOrientation(Bitmap bmp) {

        // Only a strictly taller picture locks portrait, so 480x800 gives portrait while 800x800
        // and 800x480 give landscape.
        if (bmp.getWidth() < bmp.getHeight()) {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Puts the cached file's URI on the launching intent as its data, hands that intent to
     * ReturnData and finishes; without the file nothing happens.
     */
    View.OnClickListener insertOnClick = new View.OnClickListener() {
        public void onClick(View view) {
            File file = new File(GlobParams.ecardDir() + imageUrl);
            if (file.exists()) {
                Intent intent = EcardViewerFull.this.getIntent();
                intent.setData(Uri.fromFile(file));
                ReturnData.returnData(EcardViewerFull.this, intent, "");
                EcardViewerFull.this.finish();
            }
        }
    };

    View.OnClickListener mmsOnClick = new View.OnClickListener() {
        public void onClick(View view) {

            File file = new File(GlobParams.ecardDir() + imageUrl);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                // Sends the cached file as a PNG stream with an empty sms_body extra.
                smsIntent.putExtra("sms_body", "");
                smsIntent.putExtra(Intent.EXTRA_STREAM, uri);
                smsIntent.setType("image/png");
                startActivity(smsIntent);
            }
        }
    };

    View.OnClickListener emailOnClick = new View.OnClickListener() {
        public void onClick(View view) {
            File file = new File(GlobParams.ecardDir() + imageUrl);
            if (file.exists()) {

                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

                Map<String, Object> map = new HashMap<String, Object>();
                // The attachment list holds one map, keyed by Sendable.KEY_ATTACHMENT, with the
                // cached file's URI.
                map.put(Sendable.KEY_ATTACHMENT, Uri.fromFile(file));
                list.add(map);

                Sendable.sendMultiple(EcardViewerFull.this, null, null, list,
                        "", "");

            }
        }
    };

    View.OnClickListener shareOnClick = new View.OnClickListener() {

        public void onClick(View view) {

            File file = new File(GlobParams.ecardDir() + imageUrl);
            if (file.exists()) {

                Intent share = new Intent(Intent.ACTION_SEND);
                // The share intent declares image/jpeg for the same cached file and is wrapped in
                // a chooser titled with the share string.
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share,
                        getString(R.string.liboperation_share)));
            }

        }
    };

    View.OnClickListener tranOnClick = new View.OnClickListener() {
        public void onClick(View view) {
            // An empty text box only shows a toast. Otherwise the current text is sent, including
            // any user edits and the appended signature.
            if (txtbGreeting.getText().length() == 0) {
                Toast result = Toast.makeText(EcardViewerFull.this,
                        getString(R.string.ecardviewer_tran_no_gretting),
                        Toast.LENGTH_LONG);
                result.show();
            } else {
                Intent intent = new Intent(EcardViewerFull.this, Translator.class);
                intent.putExtra(Translator.KEY_SOURCE, txtbGreeting.getText().toString());
                // KEY_NEED_RESULT "Y" makes Translator a sub-activity whose reply arrives in
                // onActivityResult under INT_TRAN_INTENT.
                intent.putExtra(Translator.KEY_NEED_RESULT, "Y");
                startActivityForResult(intent, INT_TRAN_INTENT);
            }
        }
    };

    private void greetingTranslated(final String translation) {

        DialogInterface.OnClickListener selection = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // which 0 appends the translation on a new line, 1 replaces the whole greeting,
                // and any other row, here Cancel at 2, only closes the dialog.
                if (which == 0) {
                    txtbGreeting.getText().append("\n" + translation);
                    dialog.dismiss();
                } else if (which == 1) {
                    txtbGreeting.setText(translation);
                    dialog.dismiss();
                } else {

                    dialog.dismiss();
                }
            }
        };

        // Row 0 starts checked, but each choice acts only when its row is tapped.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.liboperation_translate))
                .setSingleChoiceItems(getTranslateAdapter(), 0, selection)
                .create().show();

    }

    /**
     * Row order fixes the which values handled in greetingTranslated, so reordering the rows means
     * changing both.
     */
    @SuppressWarnings("unchecked")
    private MySimpleAdapter getTranslateAdapter() {
        // Each row maps "pic" to the icon view and "Operate" to the text view through source and
        // the id array below.
        List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        map = new HashMap<String, Object>();
        map.put("pic", R.drawable.ic_comment_add);
        map.put("Operate", getString(R.string.plugin_append));
        ls.add(map);

        map = new HashMap<String, Object>();
        map.put("pic", R.drawable.ic_checkall);
        map.put("Operate", getString(R.string.plugin_replace));
        ls.add(map);

        map = new HashMap<String, Object>();
        map.put("pic", R.drawable.ic_remove);
        map.put("Operate", getString(R.string.plugin_cancel));
        ls.add(map);

        String[] source = { "pic", "Operate" };
        MySimpleAdapter adpt = new MySimpleAdapter(this, ls,
                R.layout.simple_selection_item, source, new int[] {
                        R.id.simple_selection_img_icon,
                        R.id.simple_selection_txtv_text });

        return adpt;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only the Translator request is handled, and it needs RESULT_OK, non-null data and a
        // non-empty "RESULT" extra before the choice dialog opens.
        if (requestCode == INT_TRAN_INTENT) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.getString("RESULT").length() > 0) {
                    greetingTranslated(bundle.getString("RESULT"));
                }
            }
        }
    }

}
