/*
 * Singleton comparator that orders the service's positioned views by their position field,
 * smallest first.
 */
package app.overlay;

import com.lorrinor.ezetc.service.CameraFloatingViewService;

import java.util.Comparator;

/** Orders positioned views by ascending position. */
public final class PositionOrderComparator
        implements Comparator<CameraFloatingViewService.PositionedView> {
    public static final PositionOrderComparator INSTANCE = new PositionOrderComparator();

    @Override
    public int compare(CameraFloatingViewService.PositionedView a,
                       CameraFloatingViewService.PositionedView b) {
        long cmp = a.position - b.position;
        // Returns only -1, 0 or 1 from the long difference instead of casting it to int.
        return cmp > 0 ? 1 : (cmp < 0 ? -1 : 0);
    }
}
