/*
 * Shows a full-screen navigation overlay that slides in from the top. onCreate binds views, then
 * fills the list with the items allowed for the current app flavor. It also wires the exit icon,
 * the logout row and the support button. Tapping an item routes by its destination key to an
 * AppNavigator screen and finishes the overlay. Logout deletes the Firebase instance id on an io
 * thread, and whether that succeeds or fails it ends the session and returns to the splash screen.
 */
package org.valvolor.app.Activities.NavOverlayMenu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import org.valvolor.Activities.History.HistoryActivity;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.UserSessionData;

public class NavOverlayActivity extends AppCompatActivity {

    /**
     * Null marks an item shown for every flavor; setupNavItems tests it with ==, which matches
     * only these entries.
     */
    private static final AppFlavorController.AppFlavor BOTH = null;
    private static final AppFlavorController.AppFlavor CITYGOER = AppFlavorController.AppFlavor.CITYGOER;
    private static final AppFlavorController.AppFlavor PARTNER = AppFlavorController.AppFlavor.PARTNER;


    /**
     * Destination keys must stay distinct because onNavItemClick uses them as switch case labels.
     */
    private static final String MESSAGES = "MESSAGES";
    private static final String GIVING = "giving";
    private static final String ENGAGEMENT = "engagement";
    private static final String INTAKE = "intake";
    private static final String SETTINGS = "settings";
    private static final String FAQ = "faq";
    private static final String SHARE = "share";
    private static final String SEARCH = "search";
    private static final String LCV_HISTORY = "lifecare visit history";
    private static final String REDEMPTION_HISTORY = "redemption history";

    /**
     * Opened in a browser when the FAQ item is tapped.
     */
    private static final String FAQ_URL = "https://faq.example/a-long-list-of-faq";

    /**
     * List order is display order, and each pair's second value is the flavor that shows it.
     * CITYGOER shows six items: Messages, Giving History, Engagement History, Settings, FAQ and
     * Multiply Your Impact. PARTNER shows three: Beacon Holder Intake, Settings and FAQ.
     */
    private static final List<Pair<NavItem, AppFlavorController.AppFlavor>> NAV_ITEM_LIST = Arrays.asList(
            new Pair<>(new NavItem("Messages", MESSAGES, "comments-alt"), CITYGOER),
            new Pair<>(new NavItem("Giving History", GIVING, "hand-holding-usd"), CITYGOER),
            new Pair<>(new NavItem("Engagement History", ENGAGEMENT, "hands-helping"), CITYGOER),
            new Pair<>(new NavItem("Beacon Holder Intake", INTAKE, "user-plus"), PARTNER),
            new Pair<>(new NavItem("Settings", SETTINGS, "cog"), BOTH),
            new Pair<>(new NavItem("FAQ", FAQ, "question-circle"), BOTH),
            new Pair<>(new NavItem("Multiply Your Impact", SHARE, "heart"),CITYGOER)
    );

    @BindView(R.id.nav_menu_toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.nav_overlay_exit_icon)
    protected IconTextView exitIcon;

    @BindView(R.id.btns_nav_list)
    protected RecyclerView recyclerView;

    @BindView(R.id.nav_logout_group)
    protected ConstraintLayout logoutGroup;

    @BindView(R.id.nav_logout_label)
    protected TextView logoutLabel;

    @BindView(R.id.nav_logout_icon)
    protected IconTextView logoutIcon;

    /**
     * This id is taken from the merchant R class, unlike the other bindings.
     */
    @BindView(org.valvolor.merchant.R.id.supportButton)
    protected TextView supportButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, which looks up every @BindView id
        // in it.
        setContentView(R.layout.activity_nav_overlay);

        ButterKnife.bind(this);
        // Applies the slide-in animation to this activity's entry.
        overridePendingTransition(R.animator.slide_in_top, R.animator.slide_out_top);
        // Widening the window to fill the screen, with left gravity, makes the overlay cover the
        // whole display.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().gravity = Gravity.LEFT;

        // Every setup step uses bound views, so these calls must stay after bind.
        setupNavItems();
        setupNavBar();
        setupContentNav();
        setupFonts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slide pair is reapplied only when leaving through finish(), so a plain pause does
        // not override any transition.
        if (isFinishing()) {
            overridePendingTransition(R.animator.slide_in_top, R.animator.slide_out_top);
        }
    }

    private void setupNavBar() {
        setSupportActionBar(toolbar);
        exitIcon.setFontWeight(3);
        exitIcon.setOnClickListener(v -> closeNav());
    }

    private void setupNavItems() {
        AppFlavorController.AppFlavor flavor = AppFlavorController.getInstance().getFlavorType();
        List<NavItem> filteredNavItems = new ArrayList<>();
        for (Pair<NavItem, AppFlavorController.AppFlavor> tuple : NAV_ITEM_LIST) {
            // Reference equality is enough because flavors are enum constants and BOTH is null.
            if (tuple.getSecond() == BOTH || tuple.getSecond() == flavor) {
                filteredNavItems.add(tuple.getFirst());
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this, layoutManager.getOrientation()
        );
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(this, R.drawable.nav_overlay_list_divider)
        );
        recyclerView.addItemDecoration(dividerItemDecoration);
        NavItemAdapter navItemAdapter = new NavItemAdapter(
                filteredNavItems, destination -> {
            onNavItemClick(destination);
            return Unit.INSTANCE;
        });
        recyclerView.setAdapter(navItemAdapter);
    }

    private void setupContentNav() {
        logoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A false return means no email app could handle the request, so the user gets a
                // short toast instead.
                if (!AppNavigator.getInstance().goToSupportEmail(view.getContext())){
                    Toast.makeText(view.getContext(), "No Email App available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void setupFonts() {
        logoutIcon.setFontWeight(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home button closes the overlay the same way as the exit icon.
        if (id == (android.R.id.home)) {
            closeNav();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeNav() {
        finish();
    }

    private void logout() {
        // The instance id is deleted on an io thread so the main thread is not blocked.
        Completable.fromAction(() -> FirebaseInstanceId.getInstance().deleteInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        endSession();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed deletion is reported but still ends the session, so logout is
                        // never blocked by it.
                        new CrashlyticsHelper().logError(e);
                        endSession();
                    }
                });
    }

    private void endSession() {
        // The session is cleared before opening the splash screen and finishing the overlay.
        new UserSessionData(this).logout(this);
        AppNavigator.getInstance().goToSplashScreen(NavOverlayActivity.this);
        finish();
    }

    private void onNavItemClick(String destination) {
        // Created on every click and used only by the partner history branch.
        UserSessionData userSessionData = new UserSessionData(this);

        // This switch has no default, so an unknown destination leaves the overlay open and does
        // nothing.
        switch (destination) {
            case GIVING:
                AppNavigator.getInstance().goToGivingHistory(NavOverlayActivity.this);
                finish();
                break;
            case ENGAGEMENT:
                // For Engagement, a CITYGOER user goes to engagement history and a PARTNER user to
                // the partner history screen. Any other flavor returns without navigating or
                // finishing.
                switch (AppFlavorController.getInstance().getFlavorType()) {
                    case CITYGOER:
                        AppNavigator.getInstance().goToEngagementHistory(this);
                        finish();
                        break;
                    case PARTNER:
                        AppNavigator.getInstance().goToHistory(this, userSessionData, HistoryActivity.UserType.PARTNER);
                        finish();
                        break;
                    default:
                        return;
                }
                break;
            case INTAKE:
                AppNavigator.getInstance().goToIntakeActivity(NavOverlayActivity.this);
                finish();
                break;
            case SEARCH:
                AppNavigator.getInstance().goToSearch(NavOverlayActivity.this);
                finish();
                break;
            case FAQ:
                AppNavigator.getInstance().openBrowserURL(NavOverlayActivity.this, FAQ_URL);
                finish();
                break;
            case SHARE:
                AppNavigator.getInstance().goToMultiplyYourImpactActivity(NavOverlayActivity.this);
                finish();
                break;
            case MESSAGES:
                AppNavigator.getInstance().goToChatThreadSelectionActivity(this);
                finish();
                break;
            case SETTINGS:
                AppNavigator.getInstance().goToSettings(NavOverlayActivity.this);
                finish();
                break;
        }
    }

    /**
     * Uses a fallback name chosen by flavor unless both first and last names are non-empty. For
     * example, first "A" and last "" on CITYGOER gives "Samaritan", while "A" and "B" gives "A B".
     */
    private String getUserName(UserSessionData sessionData) {
        String defaultUserName = "Samaritan";
        AppFlavorController.AppFlavor flavor = AppFlavorController.getInstance().getFlavorType();
        if (flavor == AppFlavorController.AppFlavor.PARTNER)
            defaultUserName = "Samaritan Partner";

        if(sessionData.getUserData() == null) {
            return defaultUserName;
        }

        String firstName = sessionData.getUserData().getFirstName();
        String lastName = sessionData.getUserData().getLastName();
        String name = defaultUserName;

        if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
            name = firstName + " " + lastName;
        }

        return name;
    }

    private int getId(UserSessionData sessionData) {
        if (sessionData.getUserData() == null) {
            // Returns -1 as the id when there is no user data.
            return -1;
        }
        return sessionData.getUserData().getId();
    }

    private String getCityName(UserSessionData sessionData) {
        return sessionData.getCurrentCityName();
    }

    private String getContentNavText(UserSessionData sessionData) {
        return getContentNavText(getId(sessionData), getCityName(sessionData));
    }

    /**
     * For example, id 42 and city "Austin" give "You're Samaritan number 42 in Austin!", and
     * missing user data yields "number -1".
     */
    private String getContentNavText(int id, String cityName) {
        return "You're Samaritan number " + id + " in " + cityName + "!";
    }
}
