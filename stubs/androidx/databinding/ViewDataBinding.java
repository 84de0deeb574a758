/*
 * Stand-in for the data-binding runtime (androidx.databinding, not served as a library: only its
 * annotations are). A small working replacement: it maps a layout's views into slots, keeps
 * bindings pending until the main looper runs them, and hands property changes nowhere.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final View root;
    private boolean rebindScheduled;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /** Slot 0 is the root; a view with an id goes to the slot viewsWithIds gives it, a view tagged "binding_N" to slot N. */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        map(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void map(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int slot = viewsWithIds == null ? -1 : viewsWithIds.get(view.getId(), -1);
        Object tag = view.getTag();
        if (slot < 0 && tag instanceof String && ((String) tag).startsWith("binding_")) {
            slot = Integer.parseInt(((String) tag).substring("binding_".length()));
        }
        if (slot > 0 && slot < bindings.length && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                map(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    public View getRoot() {
        return root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    protected void requestRebind() {
        if (!rebindScheduled) {
            rebindScheduled = true;
            // Posts to the main looper whatever the lifecycle owner's state; the library skips
            // scheduling until the owner is at least STARTED.
            MAIN.post(this::executePendingBindings);
        }
    }

    public void executePendingBindings() {
        rebindScheduled = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void executeBindings() {
    }

    /**
     * Defaults to false, so executeBindings never runs unless a subclass overrides it; the library
     * declares both abstract.
     */
    public boolean hasPendingBindings() {
        return false;
    }

    /**
     * Does nothing here; the library notifies registered property callbacks.
     */
    public void notifyPropertyChanged(int fieldId) {
    }
}
