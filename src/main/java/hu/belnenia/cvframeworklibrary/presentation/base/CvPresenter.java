package hu.belnenia.cvframeworklibrary.presentation.base;

import android.content.Context;

import de.greenrobot.event.EventBus;

import hu.belnenia.cvframeworklibrary.CvApplication;
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException;
import hu.belnenia.cvframeworklibrary.utility.CvLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;

/**
 * Base of every presenter. Holds the attached screen and the application context, runs work on
 * one thread pool shared by all presenters (sized by IApplicationModule.threadPoolSize) and is
 * registered on the EventBus while a screen is attached, so its public onEventMainThread(…)
 * methods receive their events. Java, so both screen and getScreen() (and the like) can be used.
 */
public abstract class CvPresenter implements ICvPresenter, KoinComponent {
    private static ExecutorService executor;

    private ICvScreen screen;
    private Context context;

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public ICvScreen getScreen() {
        return screen;
    }

    public Context getContext() {
        if (context == null) {
            context = getKoin().get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
        }
        return context;
    }

    public ExecutorService getExecutor() {
        synchronized (CvPresenter.class) {
            if (executor == null) {
                CvApplication application = (CvApplication) getContext().getApplicationContext();
                executor = Executors.newFixedThreadPool(application.getApplicationModules().getThreadPoolSize());
            }
            return executor;
        }
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    @Override
    public void attachScreen(ICvScreen screen) {
        this.screen = screen;
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }
    }

    @Override
    public void configureScreen() {
    }

    @Override
    public void detachScreen() {
        if (getEventBus().isRegistered(this)) {
            getEventBus().unregister(this);
        }
        screen = null;
    }

    /**
     * Default handling of an error event: the loader is hidden (a failed request may not have
     * hidden it) and the error is logged. Showing the message is left to the subclasses.
     */
    public void onEventMainThread(MobileAppException exp) {
        if (screen != null) {
            screen.hideLoader(false);
        }
        CvLogger.INSTANCE.log(exp.getTechnicalMessage(), exp);
    }
}
