/*
 * Singleton comparator sorting the service's positioned views by ascending position.
 */
package app.overlay;

import com.lorrinor.ezetc.service.CameraFloatingViewService;

import java.util.Comparator;

/** Orders positioned views by ascending position. */
public final class PositionComparator implements Comparator<CameraFloatingViewService.PositionedView> {
    public static final PositionComparator INSTANCE = new PositionComparator();

    @Override
    public int compare(CameraFloatingViewService.PositionedView a, CameraFloatingViewService.PositionedView b) {
        long cmp = a.position - b.position;
        // The long difference is reduced to its sign, so the int result never loses bits to a
        // cast.
        return cmp > 0 ? 1 : (cmp < 0 ? -1 : 0);
    }
}
