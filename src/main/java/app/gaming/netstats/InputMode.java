package app.gaming.netstats;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.gaming.netstats.touch.TouchCoordinateMapper;

/** Screen geometry of a game session: the view size once laid out and the touch mapping. */
public abstract class InputMode {
    protected final TouchCoordinateMapper mapper = new TouchCoordinateMapper();
    private final List<LayoutObserver> observers = new ArrayList<>();

    /** Called with the width and height of the laid-out game view. */
    public interface LayoutObserver {
        void onLayout(int width, int height);
    }

    @NonNull
    public TouchCoordinateMapper getTouchCoordinateMapper() {
        return mapper;
    }

    /** Records the game view's size and hands it once to every observer still waiting. */
    public void setDisplaySize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        mapper.displaySize = new Point(width, height);
        List<LayoutObserver> pending = new ArrayList<>(observers);
        observers.clear();
        for (LayoutObserver observer : pending) {
            observer.onLayout(width, height);
        }
    }

    /** Runs the observer at once when the size is known, else once the view is laid out. */
    public void observeLayout(@NonNull LayoutObserver observer) {
        Point size = mapper.displaySize;
        if (size != null) {
            observer.onLayout(size.x, size.y);
        } else {
            observers.add(observer);
        }
    }

    public void awaitResolution(@NonNull LayoutObserver observer) {
        observeLayout(observer);
    }

    @Nullable
    public Point getDisplaySize() {
        return mapper.displaySize;
    }

    public static class ResolutionHolder extends InputMode {
        @NonNull
        public TouchCoordinateMapper getMapper() {
            return mapper;
        }
    }

    public static class DefaultInputMode extends InputMode {
    }

    public static class Pc extends InputMode {
    }

    public static class Mobile extends InputMode {
    }
}
