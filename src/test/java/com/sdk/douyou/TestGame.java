package com.sdk.douyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evlarix.demo.activity.UnityMainActivity;
import com.sdk.douyou.stub.GameServer;
import com.sdk.douyou.util.ResourceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: runs the game as the program joins it (the Unity shell's activity, XxSdkManager,
 * DouYou) against the server stand-in on loopback, and steps the main looper while background
 * requests finish.
 */
public final class TestGame {
    private TestGame() {
    }

    private static final String[] SINGLETONS = {"com.sdk.douyou.DouYou", "com.sdk.douyou.DouYouManage",
            "com.sdk.douyou.util.net.IApi", "com.sdk.douyou.util.SpUtil", "com.sdk.douyou.util.ball.DYFloatViewManager",
            "com.sdk.douyou.shanyan.ShanyanManagement", "com.sdk.douyou.gamesdk.HaiDaoSDK", "com.sdk.douyou.fun.DouYouGroMore",
            "com.sdk.douyou.fun.DouyouPay", "com.sdk.douyou.fun.DouyouUser", "com.sdk.douyou.fun.TouTiaoSDK",
            "com.sdk.douyou.fun.GdtManagement", "com.sdk.douyou.fun.KuaiShouManagement", "com.sdk.douyou.fun.KuaiShouSDK",
            "com.sdk.douyou.gromoresdk.RewardVideoManagement", "com.sdk.douyou.data.DouYouDataCollection"};
    private static Map<Field, Object> constants;

    /**
     * Starts a test from a fresh SDK within one JVM: drops the singletons, puts Constant's
     * settable fields back to the values they had when the JVM first read them, and hands the
     * new DouYou the application's settings again.
     */
    public static void reset() {
        try {
            if (constants == null) {
                constants = new HashMap<>();
                for (Field f : Constant.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        constants.put(f, f.get(null));
                    }
                }
            }
            for (Map.Entry<Field, Object> e : constants.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            com.evlarix.demo.SdkUnityFunction.sent.clear();
            // the new DouYou gets the settings the application hands it at start
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            DouYou.getInstance().onAppAttachBaseContext(app, app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Steps the main looper, and the clock by 50 ms a turn, until cond holds (10 s at most). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background requests in flight finish and their replies arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view named id in an activity, dialog or view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Object in, String id) {
        if (in instanceof Activity) {
            return (T) ((Activity) in).findViewById(ResourceUtil.getId((Activity) in, id));
        }
        if (in instanceof Dialog) {
            return (T) ((Dialog) in).findViewById(ResourceUtil.getId(((Dialog) in).getContext(), id));
        }
        return (T) ((View) in).findViewById(ResourceUtil.getId(((View) in).getContext(), id));
    }

    /** Reads a private field of an object, e.g. DouYou's isInit. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the game's activity, as the agreement screen does, from a fresh SDK, and waits for
     * activation against the server (already started: its start sets Constant.GAME_URL, which
     * reset keeps).
     */
    public static UnityMainActivity startGame(GameServer server) {
        String url = Constant.GAME_URL;
        reset();
        Constant.GAME_URL = url;
        UnityMainActivity game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        waitFor(() -> Boolean.TRUE.equals(field(DouYou.getInstance(), "isInit")));
        return game;
    }

    /** Opens the activity that from started last, as the system would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from);
        }
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
