package com.lorlalin.core.new_arch.details;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the shared-element participants for an activity scene transition from the views that
 * exist: the status bar and navigation bar backgrounds of the window, so they do not flicker
 * during the transition.
 */
public class TransitionHelper {

    /**
     * @param includeStatusBar whether the status bar background takes part
     * @return the participants, each paired with its transition name; empty when the window draws
     * neither background
     */
    @SuppressWarnings("unchecked")
    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity,
                                                                       boolean includeStatusBar) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        List<Pair<View, String>> participants = new ArrayList<>(2);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        return participants.toArray(new Pair[participants.size()]);
    }

    private static void addNonNullViewToTransitionParticipants(View view, List<Pair<View, String>> participants) {
        if (view == null) {
            return;
        }
        participants.add(new Pair<>(view, ViewCompat.getTransitionName(view)));
    }
}
