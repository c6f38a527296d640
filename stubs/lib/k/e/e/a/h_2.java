package k.e.e.a;

// Stands in for PreviewSeekBar's PreviewView (not served), under the name PlayerActivity uses. `a` is its
// OnPreviewChangeListener: o = a drag starts, y = the position moves, d = the drag ends.
public interface h_2 {
    interface a {
        void d(h_2 view, int progress);

        void o(h_2 view, int progress);

        void y(h_2 view, int progress, boolean fromUser);
    }
}
