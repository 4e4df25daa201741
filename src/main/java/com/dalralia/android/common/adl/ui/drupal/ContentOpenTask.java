/*
 * A network task that raises a node's page-view count through the repository in the background,
 * then asks DrupalNodeActions to open the content on delivery. Because requiresNetwork is set, a
 * StreamException from the count update still lets the content open.
 */
package com.dalralia.android.common.adl.ui.drupal;

import com.dalralia.android.common.adl.Screen;

class ContentOpenTask extends DrupalNodeTask {

    private boolean finishOnOpen;
    private boolean useDownloader;

    public ContentOpenTask(Screen screen, DrupalNode node, String voteValue,
                           boolean finishOnOpen, boolean useDownloader) {
        super(screen, node, voteValue);
        requiresNetwork = true;
        this.finishOnOpen = finishOnOpen;
        this.useDownloader = useDownloader;
    }

    @Override
    public void runInBackground() {
        DrupalNodeRepository repository = new DrupalNodeRepository(screen);
        repository.incrementPageViews(node);
    }

    @Override
    public void applyTo(DrupalNodeActions owner) {
        owner.openContent(node, finishOnOpen, useDownloader);
    }

}
