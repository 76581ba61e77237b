/*
 * Settings screen that loads each stored preference into its row on start and writes changes back
 * to the injected DownloadConfig as the user taps. onCreate injects dependencies before initViews,
 * which fills switches and labels from the config and registers this activity as the click
 * listener for every row. onClick then dispatches by view id. Toggles flip the stored value and
 * mirror it in the switch, while choices go through dialogs that save and relabel. Clearing
 * history or cookies runs as a Completable off the main thread. Help, feedback and privacy rows
 * start other activities, and onResume refreshes the download folder label.
 */
package com.telnolia.videoligg.videodxh;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.all.video.downloader.free.download.R;
import com.anthonycr.bonsai.Schedulers;
import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.data.bookmark.BookmarkRepository;
import com.telnolia.videoligg.dialog.DialogUtils;
import com.telnolia.videoligg.config.DownloadConfig;
import com.telnolia.videoligg.search.SearchEngineManager;
import com.telnolia.videoligg.search.engine.CustomSearchEngine;
import com.telnolia.videoligg.search.engine.SearchEngine;
import com.telnolia.videoligg.utils.BrowserDataUtils;
import com.telnolia.videoligg.utils.DisplayUtils;
import com.telnolia.videoligg.cache.PermissionUtils;
import com.telnolia.videoligg.videodxh.videofolr.VideoFolAct;

import java.util.List;

public class VideoSetAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Injected in onCreate; every row reads and writes its preference here, so it must be set
     * before initViews runs.
     */
    DownloadConfig settings;
    /**
     * Supplies the engine list whose order the stored search choice indexes into.
     */
    SearchEngineManager searchEngineManager;
    /**
     * Passed to BrowserDataUtils.clearHistory when the user confirms clearing history.
     */
    BookmarkRepository historyManager;
    SwitchCompat wifiSwitch;
    SwitchCompat passwordSwitch;
    SwitchCompat adBlockSwitch;
    /**
     * Last homepage read from settings; it is re-read before each homepage dialog so the checked
     * item and the prefilled text match the stored value.
     */
    private String homePageUrl;
    private TextView searchEngineView;
    private TextView downloadLocationView;
    private TextView homePageView;
    private TextView adBlockView;

    /**
     * Must run after setContentView and injection: it reads the current config into every row and
     * wires all click handling.
     */
    private void initViews() {
        downloadLocationView = (TextView) findViewById(R.id.video_tv_download_location);
        wifiSwitch = (SwitchCompat) findViewById(R.id.video_sc_wifi);
        // Each switch starts from its stored value; the same pattern repeats below for ad blocking
        // and saved passwords.
        if (settings.isDownloadWifiOnly()) {
            wifiSwitch.setChecked(true);
        } else {
            wifiSwitch.setChecked(false);
        }
        homePageView = (TextView) findViewById(R.id.video_tv_home_page);
        homePageUrl = this.settings.getHomepage();
        // The two about: values get localized labels; any other string is treated as a custom URL
        // and shown as is.
        switch (homePageUrl) {
            case "about:home":
                homePageView.setText(getString(R.string.video_action_homepage));
                break;
            case "about:blank":
                homePageView.setText(getString(R.string.video_action_blank));
                break;
            default:
                homePageView.setText(homePageUrl);
                break;
        }
        adBlockView = (TextView) findViewById(R.id.video_tv_ad_block);
        adBlockSwitch = (SwitchCompat) findViewById(R.id.video_sc_ad_block);
        if (settings.isAdBlockEnabled()) {
            adBlockSwitch.setChecked(true);
            adBlockView.setText(getString(R.string.video_on));
        } else {
            adBlockSwitch.setChecked(false);
            adBlockView.setText(getString(R.string.video_off));
        }
        passwordSwitch = (SwitchCompat) findViewById(R.id.video_tb_save_password);
        if (settings.isSavePasswordsEnabled()) {
            passwordSwitch.setChecked(true);
        } else {
            passwordSwitch.setChecked(false);
        }
        searchEngineView = (TextView) findViewById(R.id.video_tv_search_engine);
        final CharSequence[] searchEnginesNames = toSearchEngineNames(this.searchEngineManager.getAllSearchEngines());
        // The stored choice is used directly as an index into the names from getAllSearchEngines,
        // so it must lie in 0 to size-1 of that list; a stored 2 with three engines shows the
        // third name.
        searchEngineView.setText(searchEnginesNames[this.settings.getSearchChoice()]);
        TextView videoTextView = (TextView) findViewById(R.id.video_tv_version);
        // The label is the version caption, a space, then the version name.
        StringBuilder videoStringBuilder = new StringBuilder();
        videoStringBuilder.append(getString(R.string.video_text_version));
        videoStringBuilder.append(" ");
        videoStringBuilder.append(getString(R.string.video_version_name));
        videoTextView.setText(videoStringBuilder.toString());
        // Every row routes to onClick below, which tells rows apart by view id, so a new row needs
        // both a listener here and a case there.
        findViewById(R.id.video_iv_back_settings).setOnClickListener(this);
        findViewById(R.id.video_rl_download_location).setOnClickListener(this);
        findViewById(R.id.video_rl_download_wifi).setOnClickListener(this);
        findViewById(R.id.video_ll_home_page).setOnClickListener(this);
        findViewById(R.id.video_rl_ad_block).setOnClickListener(this);
        findViewById(R.id.video_rl_save_password).setOnClickListener(this);
        findViewById(R.id.video_rl_search_engine).setOnClickListener(this);
        findViewById(R.id.video_rl_clear_cache).setOnClickListener(this);
        findViewById(R.id.video_rl_clear_history).setOnClickListener(this);
        findViewById(R.id.video_rl_clear_cookies).setOnClickListener(this);
        findViewById(R.id.video_tv_howto_download).setOnClickListener(this);
        findViewById(R.id.video_tv_feedback).setOnClickListener(this);
        findViewById(R.id.video_tv_report).setOnClickListener(this);
        findViewById(R.id.video_tv_incorrect).setOnClickListener(this);
        findViewById(R.id.video_tv_privacy_policy).setOnClickListener(this);
    }

    /**
     * Prefills the input with the current search URL and saves whatever text the user confirms as
     * the new search URL.
     */
    private void showCustomSearchEngineDialog(final CustomSearchEngine searchEngine) {
        String searchUrl = this.settings.getSearchUrl();
        DialogUtils.showInputDialog(this, R.string.video_search_engine_custom, R.string.video_search_engine_custom, searchUrl, R.string.video_action_ok, new DialogUtils.InputCallback() {
            @Override
            public void onInput(String str) {
                VideoSetAct.this.settings.setSearchUrl(str);
            }
        });
    }

    /**
     * Builds display names in list order, so entry i names engine i; both the dialog and the
     * initial label rely on this alignment.
     */
    private CharSequence[] toSearchEngineNames(List<SearchEngine> searchEngines) {
        CharSequence[] charSequenceArr = new CharSequence[searchEngines.size()];
        for (int i = 0; i < searchEngines.size(); i++) {
            charSequenceArr[i] = getString(searchEngines.get(i).getTitleRes());
        }
        return charSequenceArr;
    }

    private void initPlaceholder() {
    }

    private void showHomePageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.video_home);
        // checked item: 0 = home page, 1 = blank page, 2 = custom url
        int i = 0;
        this.homePageUrl = this.settings.getHomepage();
        String str = this.homePageUrl;
        // Switching on a String throws NullPointerException when it is null, so this and initViews
        // rely on getHomepage always returning a value.
        switch (str) {
            case "about:home":
                break;
            case "about:blank":
                i = 1;
                break;
            default:
                i = 2;
                break;
        }
        builder.setSingleChoiceItems(R.array.homepage, i, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Home and blank save at once and relabel the row. Choices 2 and 3 hand off to the
                // input dialog, which saves only when the user confirms. A single-choice pick
                // leaves this dialog open until OK dismisses it.
                switch (i) {
                    case 0:
                        VideoSetAct.this.settings.setHomepage("about:home");
                        VideoSetAct.this.homePageView.setText(VideoSetAct.this.getString(R.string.video_action_homepage));
                        return;
                    case 1:
                        VideoSetAct.this.settings.setHomepage("about:blank");
                        VideoSetAct.this.homePageView.setText(VideoSetAct.this.getString(R.string.video_action_blank));
                        return;
                    case 2:
                    case 3:
                        VideoSetAct.this.showCustomHomePageDialog();
                        return;
                    default:
                        return;
                }
            }
        });
        // OK has no listener and only dismisses, since picks are saved as they are made.
        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>" + getString(R.string.video_action_ok) + "</font>"), null);
        DialogUtils.setupDialog(this, builder.show());
    }

    private void showCustomHomePageDialog() {
        this.homePageUrl = this.settings.getHomepage();
        // Prefills the current homepage unless it is an about: value, in which case a fixed
        // default web address is offered instead.
        DialogUtils.showInputDialog(this, R.string.video_title_custom_homepage, R.string.video_title_custom_homepage, !URLUtil.isAboutUrl(this.homePageUrl) ? this.homePageUrl : "https://www.google.com", R.string.video_action_ok, new DialogUtils.InputCallback() {
            @Override
            public void onInput(String str) {
                VideoSetAct.this.settings.setHomepage(str);
                VideoSetAct.this.homePageView.setText(str);
            }
        });
    }

    private void showSearchEngineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.video_title_search_engine));
        final List<SearchEngine> searchEngines = this.searchEngineManager.getAllSearchEngines();
        final CharSequence[] charSequenceArr = toSearchEngineNames(searchEngines);
        // Opens with the stored choice checked.
        builder.setSingleChoiceItems(charSequenceArr, this.settings.getSearchChoice(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SearchEngine searchEngine = searchEngines.get(i);
                // Stores the manager's index of the chosen engine rather than the row position;
                // the two agree as long as getAllSearchEngines and indexOf use the same order.
                int index = VideoSetAct.this.searchEngineManager.indexOf(searchEngine);
                VideoSetAct.this.settings.setSearchChoice(index);
                VideoSetAct.this.searchEngineView.setText(charSequenceArr[i]);
                // Picking the custom engine also asks for its search URL, but the choice itself is
                // already saved before that dialog opens.
                if (searchEngine instanceof CustomSearchEngine) {
                    VideoSetAct.this.showCustomSearchEngineDialog((CustomSearchEngine) searchEngine);
                }
            }
        });
        builder.setPositiveButton(Html.fromHtml("<font color='#000000'>" + getString(R.string.video_action_ok) + "</font>"), null);
        DialogUtils.setupDialog(this, builder.show());
    }

    private void clearCache() {
        // A temporary WebView reaches the WebView cache shared by the app. clearCache(true) also
        // removes the disk files, and destroy releases the view right after.
        WebView webView = new WebView(this);
        webView.clearCache(true);
        webView.destroy();
        DisplayUtils.showMessage(this, R.string.video_message_cache_cleared);
    }

    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.video_title_clear_history));
        DialogUtils.setupDialog(this, builder.setMessage(getResources().getString(R.string.video_dialog_history)).setPositiveButton(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.video_action_yes) + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing runs on the io scheduler and the completion toast is delivered on the
                // main thread; only completion is handled here.
                createClearHistoryTask().subscribeOn(Schedulers.io()).observeOn(Schedulers.main()).subscribe(new com.anthonycr.bonsai.CompletableOnSubscribe() {
                    @Override
                    public void onComplete() {
                        DisplayUtils.showMessage(VideoSetAct.this, R.string.video_message_clear_history);
                    }
                });
            }
        }).setNegativeButton(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.video_action_no) + "</font>"), null).show());
    }

    /**
     * A deferred task: nothing is cleared until it is subscribed to, which happens only after the
     * user confirms in the dialog.
     */
    private com.anthonycr.bonsai.Completable createClearHistoryTask() {
        return com.anthonycr.bonsai.Completable.create(new com.anthonycr.bonsai.CompletableAction() {
            @Override
            public void onSubscribe(com.anthonycr.bonsai.CompletableSubscriber subscriber) {
                if (VideoSetAct.this != null) {
                    BrowserDataUtils.clearHistory(VideoSetAct.this, VideoSetAct.this.historyManager);
                    subscriber.onComplete();
                    return;
                }
                subscriber.onError(new RuntimeException("Activity was null in clearHistory"));
            }
        });
    }

    private void showClearCookiesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.video_title_clear_cookies));
        // Same yes/no flow as clearing history; No just closes the dialog.
        builder.setMessage(getResources().getString(R.string.video_dialog_cookies)).setPositiveButton(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.video_action_yes) + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                createClearCookiesTask().subscribeOn(Schedulers.io()).observeOn(Schedulers.main()).subscribe(new com.anthonycr.bonsai.CompletableOnSubscribe() {
                    @Override
                    public void onComplete() {
                        DisplayUtils.showMessage(VideoSetAct.this, R.string.video_message_cookies_cleared);
                    }
                });
            }
        }).setNegativeButton(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.video_action_no) + "</font>"), null).show();
    }

    /**
     * Same deferred shape as the history task, clearing cookies through BrowserDataUtils once
     * subscribed.
     */
    private com.anthonycr.bonsai.Completable createClearCookiesTask() {
        return com.anthonycr.bonsai.Completable.create(new com.anthonycr.bonsai.CompletableAction() {
            @Override
            public void onSubscribe(com.anthonycr.bonsai.CompletableSubscriber subscriber) {
                if (VideoSetAct.this != null) {
                    BrowserDataUtils.clearCookies(VideoSetAct.this);
                    subscriber.onComplete();
                    return;
                }
                subscriber.onError(new RuntimeException("Activity was null in clearCookies"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.video_iv_back_settings:
                finish();
                return;
            case R.id.video_ll_home_page:
                showHomePageDialog();
                return;
            case R.id.video_rl_ad_block: {
                // Reads the old value, stores its inverse, then updates the row from the old
                // value: enabled becomes disabled with the switch off and the label set to off,
                // and the reverse.
                boolean z = this.settings.isAdBlockEnabled();
                this.settings.setAdBlockEnabled(!z);
                if (z) {
                    this.adBlockSwitch.setChecked(false);
                    this.adBlockView.setText(getString(R.string.video_off));
                    return;
                }
                this.adBlockSwitch.setChecked(true);
                this.adBlockView.setText(getString(R.string.video_on));
                return;
            }
            case R.id.video_rl_clear_cache:
                clearCache();
                return;
            case R.id.video_rl_clear_cookies:
                showClearCookiesDialog();
                return;
            case R.id.video_rl_clear_history:
                showClearHistoryDialog();
                return;
            case R.id.video_rl_download_location:
                // When this returns false nothing more happens here; onRequestPermissionsResult
                // opens the same folder screen after a granted request.
                if (PermissionUtils.checkStoragePermission(this)) {
                    intent = new Intent(this, VideoFolAct.class);
                    startActivity(intent);
                    return;
                }
                return;
            case R.id.video_rl_download_wifi: {
                // Same toggle pattern as ad blocking, with only the switch to update.
                boolean wifiOnly = this.settings.isDownloadWifiOnly();
                settings.setDownloadWifiOnly(!wifiOnly);
                if (wifiOnly) {
                    wifiSwitch.setChecked(false);
                    return;
                } else {
                    wifiSwitch.setChecked(true);
                    return;
                }
            }
            case R.id.video_rl_save_password: {
                // Same toggle pattern again, for the save-passwords preference.
                boolean savePasswords = this.settings.isSavePasswordsEnabled();
                this.settings.setSavePasswordsEnabled(!savePasswords);
                if (savePasswords) {
                    this.passwordSwitch.setChecked(false);
                    return;
                } else {
                    this.passwordSwitch.setChecked(true);
                    return;
                }
            }
            case R.id.video_rl_search_engine:
                showSearchEngineDialog();
                return;
            default:
                // Ids not matched above reach this second switch. The email rows set intent and
                // break out to the shared launch after the switch, while the other rows return on
                // their own.
                switch (view.getId()) {
                    case R.id.video_tv_feedback: {
                        Intent emailIntent = new Intent("android.intent.action.SENDTO");
                        emailIntent.setData(Uri.parse("mailto:support@app.example"));
                        // The subject joins the report-problem text, the app name and a fixed tag
                        // followed by the version name; the body starts empty.
                        emailIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.video_report_problem) + ": " + getResources().getString(R.string.video_app_name) + " videodownloaderV1" + getString(R.string.video_version_name));
                        emailIntent.putExtra("android.intent.extra.TEXT", "");
                        // Building the chooser launches nothing; the actual start happens after
                        // the switch, where a failure shows the same no-email toast.
                        try {
                            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.video_title_mail_feedback));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_no_email_client_toast), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                    case R.id.video_tv_howto_download:
                        intent = new Intent(this, VideoGuideAct.class);
                        startActivity(intent);
                        return;
                    // Same email as the feedback row, differing only in the chooser title.
                    case R.id.video_tv_incorrect: {
                        Intent emailIntent = new Intent("android.intent.action.SENDTO");
                        emailIntent.setData(Uri.parse("mailto:support@app.example"));
                        emailIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.video_report_problem) + ": " + getResources().getString(R.string.video_app_name) + " videodownloaderV1" + getString(R.string.video_version_name));
                        emailIntent.putExtra("android.intent.extra.TEXT", "");
                        try {
                            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.video_text_mail_translate));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_no_email_client_toast), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                    case R.id.video_tv_privacy_policy:
                        intent = new Intent("android.intent.action.VIEW", Uri.parse("https://policy.example/privacy"));
                        // The page opens only when some installed activity can handle the link;
                        // otherwise the tap does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            return;
                        }
                        return;
                    case R.id.video_tv_report: {
                        // Same subject format as the other email rows, paired with the
                        // problem-report chooser title.
                        String subject = getResources().getString(R.string.video_report_problem) + ": " + getResources().getString(R.string.video_app_name) + " videodownloaderV1" + getString(R.string.video_version_name);
                        Intent emailIntent = new Intent("android.intent.action.SENDTO");
                        emailIntent.setData(Uri.parse("mailto:support@app.example"));
                        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                        emailIntent.putExtra("android.intent.extra.TEXT", "");
                        try {
                            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.video_text_mail_problem));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_no_email_client_toast), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    }
                    default:
                        return;
                }
        }
        // Reached only by the three email rows, each of which has set intent to a chooser.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_no_email_client_toast), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection must come before initViews, which reads settings and searchEngineManager
        // straight away.
        VideoBroApp.getAppComponent().inject(this);
        setContentView(R.layout.video_act_set);
        initPlaceholder();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] grantResults) {
        // 6666 is the storage permission request for the download folder
        if (i == 6666) {
            // Set when any requested permission was denied, and the loop stops at the first
            // denial. With empty arrays the loop does nothing and the folder screen opens.
            boolean z = false;
            for (int i2 = 0; i2 < strArr.length; i2++) {
                if (grantResults[i2] == PackageManager.PERMISSION_DENIED) {
                    z = true;
                    break;
                }
            }
            if (z) {
                PermissionUtils.showPermissionDenied(this);
            } else {
                startActivity(new Intent(this, VideoFolAct.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the user returns, e.g. from the folder screen,
        // so a newly chosen folder shows without reopening settings.
        if (downloadLocationView != null) {
            downloadLocationView.setText(settings.getDownloadFolder());
        }
    }
}
