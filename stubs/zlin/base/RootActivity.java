// Stand-in for the zlin base library's RootActivity: an Activity that, in setContentView(int), binds
// every @ViewInject field (afinal style) and routes clicks to the method named by click="...".
package zlin.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class RootActivity extends Activity {

    protected Activity This = this;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    /** Sets each @ViewInject field, from the concrete class up to this one, to findViewById(id). */
    private void injectViews() {
        for (Class<?> c = getClass(); c != null && c != RootActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot bind " + c.getSimpleName() + "." + field.getName(), e);
                }
                if (view != null && inject.click().length() > 0) {
                    view.setOnClickListener(new ClickHandler(inject.click()));
                }
            }
        }
    }

    /** Calls the activity's public method(View) with the given name. */
    private class ClickHandler implements View.OnClickListener {
        private final String method;

        ClickHandler(String method) {
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                Method m = RootActivity.this.getClass().getMethod(method, View.class);
                m.invoke(RootActivity.this, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no public " + method + "(View) in " + RootActivity.this.getClass().getName(), e);
            }
        }
    }

    public void onInit() {
    }

    public void onListener() {
    }

    public void onLoad() {
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void sendBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    public void showAlertDialog(String message) {
        showAlertDialog(message, "OK", null);
    }

    public void showAlertDialog(String message, DialogCallback callback) {
        showAlertDialog(message, "OK", callback);
    }

    /** message, the OK button's label, and what the OK button runs (may be null). */
    public void showAlertDialog(String message, String positive, final DialogCallback callback) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                }).show();
    }
}
