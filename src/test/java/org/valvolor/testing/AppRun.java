package org.valvolor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.SplashScreen.SplashActivity;
import org.valvolor.app.AndroidServices.GSBeaconService;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.stubserver.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part for a run of the app under Robolectric: the launcher's or a tapped link's
 * intent to SplashActivity, then each activity the app starts, started as Android would.
 * It types and taps nothing.
 */
public class AppRun {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    /** Each activity started for a result, with the activity that waits for it. */
    private final Map<Activity, Activity> waiting = new HashMap<>();
    private Activity opener;
    /** Activity intents the app sent to screens outside its manifest (mail, system dialogs, Play services). */
    public final List<Intent> outside = new ArrayList<>();
    /** Each of those started for a result, with the activity that waits for it. */
    private final Map<Intent, Activity> outsideOpeners = new HashMap<>();

    public AppRun() {
        BackendServer.start();
        // A bound GSBeaconService is created as Android creates a bound service, and its binder
        // handed to whoever binds it (the only service the app binds).
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        installDocumentPicker(app);
        Intent beacons = new Intent(app, GSBeaconService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(beacons.getComponent(), service(beacons).onBind(beacons));
    }

    /** The manifest's content providers, created as Android creates them when the process starts. */
    @SuppressWarnings("unchecked")
    private static void installProviders(Application app) {
        try {
            // A new process starts with FileProvider's cache of roots empty; Robolectric keeps
            // statics between tests, each with its own data directory.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's document picker, an app outside this one as on a phone: its activity answers
     * ACTION_GET_CONTENT for openable images and PDFs, its provider serves the files it hands back.
     */
    private static void installDocumentPicker(Application app) {
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            filter.addDataType("image/*");
            filter.addDataType("application/pdf");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        Robolectric.buildContentProvider(PickedDocuments.class).create(PickedDocuments.AUTHORITY);
    }

    /**
     * Answers the app's last document chooser as the picker does when a person picks the file:
     * RESULT_OK with the picker's content Uri of the file, to the activity that waits for it.
     */
    public Activity pickDocument(java.io.File file) {
        for (int i = outside.size() - 1; i >= 0; i--) {
            Intent chooser = outside.get(i);
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            if (Intent.ACTION_CHOOSER.equals(chooser.getAction()) && target != null
                    && Intent.ACTION_GET_CONTENT.equals(target.getAction()) && outsideOpeners.containsKey(chooser)) {
                Uri picked = new Uri.Builder().scheme("content").authority(PickedDocuments.AUTHORITY)
                        .appendPath("document").appendPath(file.getAbsolutePath()).build();
                shadowOf(outsideOpeners.remove(chooser)).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
                return settle();
            }
        }
        throw new AssertionError("No document chooser was opened: " + outside);
    }

    /** The picker's documents: a file of the device by its path, typed by its extension. */
    public static class PickedDocuments extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";

        @Override public boolean onCreate() { return true; }

        @Override public String getType(Uri uri) {
            return java.net.URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new java.io.File(uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The running instance of the intent's service, created on first use as Android does. */
    @SuppressWarnings("unchecked")
    public Service service(Intent intent) {
        return services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A signed-in session as OnboardingActivity stores it when the server signs a user in
     * (the seeded partner is partner@harborlight.example / harbor123).
     */
    public static User signIn(String email, String password) {
        User user = Services.INSTANCE.getApiService()
                .userSignIn(new SignInData(email, password, "", "")).blockingFirst();
        UserSessionData session = new UserSessionData(RuntimeEnvironment.getApplication());
        session.setUserData(user);
        session.setSessionToken(user.getSessionToken());
        return user;
    }

    /** A new citygoer, signed up on the server and signed in as OnboardingActivity stores a session. */
    public static User signUp(String firstName) {
        String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
        Services.INSTANCE.getApiService().userSignUp(new SignInData(email, "secret123", firstName, "Tester")).blockingFirst();
        return signIn(email, "secret123");
    }

    /** The launcher's intent, or, with a URI, the VIEW intent a tapped deep link sends. */
    public static Intent launchIntent(String uri) {
        Intent intent;
        if (uri == null || uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        Application app = RuntimeEnvironment.getApplication();
        return intent.setComponent(new ComponentName(app, SplashActivity.class));
    }

    public Activity launch(String uri) {
        return start(launchIntent(uri));
    }

    /** Starts the intent's activity, then follows every activity start until the app settles. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controllers.add(controller);
            if (opener != null) {
                waiting.put(controller.get(), opener);
                opener = null;
            }
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /**
     * Lets time pass on the main looper (100 ms a step) while background work such as network
     * calls ends, and starts what the app started, until nothing new happens for 1.5 s.
     */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Application app = RuntimeEnvironment.getApplication();
            Intent startedService = shadowOf(app).getNextStartedService();
            if (startedService != null && startedService.getComponent() != null) {
                service(startedService).onStartCommand(startedService, 0, 1);
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (deliverResult()) {
                quietSince = System.currentTimeMillis();
                continue;
            }
            Intent next = nextStarted();
            if (next != null && next.getComponent() == null && app.getPackageName().equals(next.getPackage())) {
                // An intent limited to the app's package goes where its manifest's filters say.
                android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target != null) next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
            if (next != null && next.getComponent() != null && inManifest(next)) {
                start(next);
                quietSince = System.currentTimeMillis();
                continue;
            } else if (next != null) {
                outside.add(next);
                if (opener != null) outsideOpeners.put(next, opener);
                opener = null; // another app's screen: only the run's answer (pickDocument) reaches its opener
                continue;
            }
            sleep(50);
        }
        return front();
    }

    /** A finished activity's result, handed to the activity that started it for one, as Android does. */
    private boolean deliverResult() {
        for (Map.Entry<Activity, Activity> entry : waiting.entrySet()) {
            Activity done = entry.getKey();
            if (done.isFinishing()) {
                waiting.remove(done);
                shadowOf(entry.getValue()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                return true;
            }
        }
        return false;
    }

    private static boolean inManifest(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Intent nextStarted() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next && forResult.requestCode >= 0) {
                    shadowOf(activity).getNextStartedActivityForResult();
                    opener = activity;
                }
                return next;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The activity destroyed and created again from its saved state, as on a rotation. */
    public Activity recreate(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.recreate();
                settle();
                return controller.get();
            }
        }
        throw new IllegalArgumentException("not started by this run");
    }

    /** The activity in front: the last started one that is not finishing. */
    public Activity front() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
    }

    /** The texts a person sees on the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in the view (a dialog's window, for one), top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** Taps the visible view that shows the text (or the nearest clickable one around it), as a finger would. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text in the view (a dialog's window, for one). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No visible \"" + text + "\" in " + visibleTexts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Scrolls the activity's lists along, as a finger would, until the text shows; false if it never does. */
    public static boolean scrollTo(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        List<androidx.recyclerview.widget.RecyclerView> lists = new ArrayList<>();
        collectLists(root, lists);
        for (androidx.recyclerview.widget.RecyclerView list : lists) {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count && find(root, text) == null; i++) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
        }
        return find(root, text) != null;
    }

    private static void collectLists(View view, List<androidx.recyclerview.widget.RecyclerView> lists) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof androidx.recyclerview.widget.RecyclerView) lists.add((androidx.recyclerview.widget.RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectLists(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
