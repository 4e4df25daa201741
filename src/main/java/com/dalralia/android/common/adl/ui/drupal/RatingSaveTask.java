/*
 * Saves a rating in the background. It sends the vote, records the nid in the drupalnidsrated
 * preference that DrupalNodeActions.hasRated checks, then reloads the node's totals. On delivery,
 * onRatingAccepted notifies the listener and confirms with a toast.
 */
package com.dalralia.android.common.adl.ui.drupal;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

class RatingSaveTask extends DrupalNodeTask {

    public RatingSaveTask(Screen screen, DrupalNode node, String voteValue) {
        super(screen, node, voteValue);
    }

    @Override
    public void runInBackground() {
        DrupalNodeRepository repository = new DrupalNodeRepository(screen);
        repository.setVote(node, voteValue);

        String idsRatedString = AdlApp.getInstance().getPrefs().getString("drupalnidsrated", null);
        String idsRated;
        // For example, a stored 12,34 and nid 56 gives 12,34,56, while a null or empty value
        // stores just 56. The nid is recorded only after setVote returns.
        if (idsRatedString != null && !idsRatedString.equals("")) {
            idsRated = idsRatedString + "," + node.getNid();
        } else {
            idsRated = node.getNid();
        }
        AdlApp.getInstance().getPrefs().putString("drupalnidsrated", idsRated);

        repository.loadVote(node);
    }

    @Override
    public void applyTo(DrupalNodeActions owner) {
        owner.onRatingAccepted(node);
    }

}
