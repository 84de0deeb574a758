/*
 * Stand-in for the data-binding runtime (see ViewDataBinding): inflates a layout and asks the app's
 * mapper (<package>.DataBinderMapperImpl, as the build plug-in would generate it) for its binding.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static DataBinderMapper mapper;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // Binds only the parent's last child, where the library binds every view this inflate
            // added.
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) mapper(inflater).getDataBinder(null, root, layoutId);
    }

    private static synchronized DataBinderMapper mapper(LayoutInflater inflater) {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName(inflater.getContext().getPackageName()
                        + ".DataBinderMapperImpl").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return mapper;
    }
}
