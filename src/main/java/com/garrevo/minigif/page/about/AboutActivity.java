package com.garrevo.minigif.page.about;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import app.core.AppController;
import app.core.AppEventAdapter;

import storage.DirUtils;
import helper.LinkOpener;

import res.AppStringIds;
import res.LayoutIds;
import res.ViewIds;

import app.util.ActivityUtils;

import app.support.BaseActivity;

import ui.gifpanel.ImageHolder;
import ui.gifpanel.InsetsDispatcher;
import ui.gifpanel.WindowInsetsHandler;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageHolder headerHolder;

    private ImageView logoView;

    private TextView versionView;
    private View privacyView;
    private View cropperLink;
    private View photoViewLink;
    private View glideRepoLink;
    private View colorPickerLink;
    private View gifsicleLink;
    private View glideLink;

    private InsetsDispatcher insetsHolder;

    private WindowInsetsCompat applyInsets(View root, WindowInsetsCompat insets) {
        Insets bar = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int pad = ActivityUtils.dpToPx(this, 16);
        root.setPadding(bar.left, 0,  bar.right,
                pad + bar.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    // three long presses on the logo unlock the premium version
    private boolean onLogoLongClick(View v) {
        AppController controller = AppController.instance;
        if (controller.proUpgrade.isPro()) {
            Toast.makeText(this, "Premium Version!", Toast.LENGTH_SHORT).show();
            return true;
        }
        premiumTapCount++;
        if (premiumTapCount >= 3) {
            controller.proUpgrade.upgrade();
            Toast.makeText(this, "Upgrade to Premium Version!", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void onPremiumReady() {
        enableLogoLongClick();
    }

    private void enableLogoLongClick() {
        logoView.setVisibility(View.VISIBLE);
        logoView.setOnLongClickListener(this::onLogoLongClick);
    }

    private int premiumTapCount;

    public static void openPrivacyPolicy(Context context) {
        String url = "https://app-docs.example/privacy.html";
        LinkOpener.openUrl(context, url);
    }

    private void openAppStore() {
        LinkOpener.openStore(this, getPackageName());
    }

    private void showVersion() {
        String text = getString(AppStringIds.version) + " "
                + DirUtils.getVersionName(this);
        versionView.setText(text);
    }

    @Override
    protected void initContent() {
        setContentView(LayoutIds.activity_about);
        glideLink = findViewById(ViewIds.glide_third_party);
        cropperLink = findViewById(ViewIds.cropper);
        photoViewLink = findViewById(ViewIds.photo_view);
        glideRepoLink= findViewById(ViewIds.glide);
        colorPickerLink = findViewById(ViewIds.color_picker);
        gifsicleLink  = findViewById(ViewIds.gifsicle);
        privacyView = findViewById(ViewIds.privacy);
        versionView = findViewById(ViewIds.version);
        headerHolder = new ImageHolder(findViewById(ViewIds.header));
        headerHolder.imageView.setVisibility(View.VISIBLE);
        logoView = findViewById(ViewIds.logo);
        logoView.setVisibility(View.INVISIBLE);
        glideLink.setOnClickListener(this);
        cropperLink.setOnClickListener(this);
        photoViewLink.setOnClickListener(this);
        glideRepoLink.setOnClickListener(this);
        colorPickerLink.setOnClickListener(this);
        gifsicleLink.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        headerHolder.imageView.setOnClickListener(this);

        ActivityUtils.bindLogo(this, logoView);
        headerHolder.titleView.setText(AppStringIds.about);
        showVersion();

        View rootView = findViewById(ViewIds.root);
        insetsHolder = new InsetsDispatcher(rootView);
        insetsHolder.addListener(headerHolder.insetsListener);
        insetsHolder.addListener(new WindowInsetsHandler(rootView,
                this::applyInsets));
        AppController controller = AppController.instance;
        if (controller.isInitialized()) {
            onPremiumReady();
        } else {
            controller.addListener(new AppEventAdapter() {
                @Override
                public void onReady() {
                    AppController.instance.removeListener(this);
                    onPremiumReady();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(versionView)) {
            openAppStore();
        } else if (v.equals(privacyView)) {
            openPrivacyPolicy(this);
        } else if (v.equals(glideLink)) {
            LinkOpener.openUrl(this,
                    "https://github.com/bumptech/glide/tree/master/third_party");
        } else if (v.equals(cropperLink)) {
            LinkOpener.openUrl(this, "https://github.com/edmodo/cropper");
        } else if (v.equals(photoViewLink)) {
            LinkOpener.openUrl(this, "https://github.com/chrisbanes/PhotoView");
        } else if (v.equals(glideRepoLink)) {
            LinkOpener.openUrl(this, "https://github.com/bumptech/glide");
        } else if (v.equals(colorPickerLink)) {
            LinkOpener.openUrl(this, "https://github.com/jaredrummler/ColorPicker");
        } else if (v.equals(gifsicleLink)) {
            LinkOpener.openUrl(this, "https://github.com/kohler/gifsicle");
        } else if (v.equals(headerHolder.imageView)) {
            finish();
        }
    }
}
