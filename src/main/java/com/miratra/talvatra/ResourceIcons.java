/*
 * Holds the application's icons, toolbar buttons, badges and images in static fields, filled by
 * init and handed out by plain getters. init first runs the defaults, colors, resources, actions
 * and icons initializers, then loads every resource through loadIconResource, which builds a path
 * under one image folder and asks the display's dispose hook for the image. Every getter except
 * getSplashImage returns null until init has run; the splash image is loaded on its first request
 * instead. init also builds the tray badge sets and passes the five sized application icons to
 * ConfirmationDialogs as default images.
 */
package com.miratra.talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import talvatra.Badge;
import talvatra.ChangeKindCodes;
import talvatra.ColorsInit;
import talvatra.ActionsInit;
import talvatra.ConfirmationDialogs;
import talvatra.DefaultsInit;
import talvatra.DirectoryIconSet;
import talvatra.FileIconSet;
import talvatra.IconsInit;
import talvatra.ImageBadge;
import talvatra.ImageToolbarIcon;
import talvatra.HostPlatform;
import talvatra.RepositoryIconSet;
import talvatra.ResourcesInit;
import talvatra.SizedIcon;
import talvatra.StatefulIcon;
import talvatra.SwtDisplay;
import talvatra.ToolbarIcon;
import talvatra.TreelogIconSet;

public final class ResourceIcons {

    /**
     * Strip images wrapped in StatefulIcon; their counts are read from DirectoryIconSet,
     * FileIconSet and the other set classes at the moment init runs.
     */
    private static StatefulIcon directoriesIcon;
    private static SizedIcon directoryChangesIcon;
    private static StatefulIcon filesIcon;
    private static StatefulIcon treelogDirectoriesIcon;
    private static StatefulIcon treelogFilesIcon;
    /**
     * projects, transactions and changesets are built with the fixed arguments 1 and 2 rather than
     * a set count.
     */
    private static StatefulIcon projectsIcon;
    private static StatefulIcon transactionsIcon;
    private static StatefulIcon commitChangesIcon;
    private static StatefulIcon changesetsIcon;

    private static Image symbol48Image;

    /**
     * Toolbar buttons, each an ImageToolbarIcon over a DPI-adapted image loaded by its resource
     * prefix.
     */
    private static ToolbarIcon addButton;
    private static ToolbarIcon branchButton;
    private static ToolbarIcon tagButton;
    private static ToolbarIcon annotateButton;
    private static ToolbarIcon checkoutAsButton;
    private static ToolbarIcon createDirectoryButton;
    private static ToolbarIcon deleteButton;
    private static ToolbarIcon smallStopButton;
    private static ToolbarIcon stopButton;
    private static ToolbarIcon updateButton;
    private static ToolbarIcon commitButton;
    private static ToolbarIcon removeButton;
    private static ToolbarIcon compareButton;
    private static ToolbarIcon mergeButton;
    private static ToolbarIcon moveButton;
    private static ToolbarIcon copyButton;
    private static ToolbarIcon lockButton;
    private static ToolbarIcon logButton;
    private static ToolbarIcon mergeArrowsButton;
    private static ToolbarIcon perspectiveMainButton;
    private static ToolbarIcon perspectiveReviewButton;
    private static ToolbarIcon refreshButton;
    private static ToolbarIcon statusButton;
    private static ToolbarIcon repairButton;
    private static StatefulIcon repositoryDirectoriesIcon;
    private static ToolbarIcon repositoryRootButton;
    private static ToolbarIcon repositoryRootErrorButton;
    private static ToolbarIcon revisionGraphButton;
    private static ToolbarIcon revertButton;
    private static ToolbarIcon switchButton;

    /**
     * Not set by init; getSplashImage fills it on first use and reuses it afterwards.
     */
    private static Image splashImage;

    /**
     * smallCreateDirectoryImage is a bare Image, while the other small view entries are toolbar
     * buttons.
     */
    private static ToolbarIcon smallClearButton;
    private static Image smallCreateDirectoryImage;
    private static ToolbarIcon smallViewRecursiveButton;
    private static ToolbarIcon smallViewIgnoredButton;
    private static ToolbarIcon smallViewRemoteChangedButton;
    private static ToolbarIcon smallViewUnversionedButton;
    private static ToolbarIcon smallViewUnchangedButton;
    private static ToolbarIcon smallViewAssignedToChangesetButton;

    private static ToolbarIcon offlineButton;
    private static ToolbarIcon onlineButton;

    /**
     * Output badges are built by createBadge, which wraps a DPI-adapted image in an ImageBadge.
     */
    private static Badge outputSuccessBadge;
    private static Badge outputWarningBadge;
    private static Badge outputFailureBadge;

    /**
     * Branch and tag buttons each have a separate removed variant loaded from their own resource.
     */
    private static ToolbarIcon tagBranchButton;
    private static ToolbarIcon tagBranchRemovedButton;
    private static ToolbarIcon tagTagButton;
    private static ToolbarIcon tagTagRemovedButton;

    private static Image threeWayMergeImage;

    private static ToolbarIcon transactionMarkAsReadButton;
    private static ToolbarIcon transactionMarkAsReadSmallButton;
    private static ToolbarIcon transactionShowTagsBranchesButton;

    private static ToolbarIcon unlockButton;

    /**
     * Built inline with new ImageBadge, the same way createBadge builds the output badges.
     */
    private static Badge badgeSwitched;
    private static Badge badgeWcLocked;
    private static Badge badgeExternal;
    private static Badge badgeTreeConflict;

    /**
     * trayBadgeIcons receives the plain sized application icons, and trayBadgeImages receives the
     * matching tray badge images.
     */
    private static Set trayBadgeIcons;
    private static Set trayBadgeImages;

    public static void init() {
        // These five initializers run before any resource is loaded. init has no guard against
        // repeated calls, so a second call reruns them and replaces every field with newly loaded
        // images.
        DefaultsInit.init();
        ColorsInit.init();
        ResourcesInit.init();
        ActionsInit.init();
        IconsInit.init();

        // The second argument is read from the matching count at this moment, e.g.
        // DirectoryIconSet.getCount() for the directory strip.
        directoriesIcon = new StatefulIcon(2, DirectoryIconSet.getCount(), loadImage("directories"));
        directoryChangesIcon = new SizedIcon(3, 3, loadImage("directory-changes"));
        filesIcon = new StatefulIcon(4, FileIconSet.getCount(), loadImage("files"));

        // Treelog strips skip DPI adaptation on macOS and use it elsewhere, while the other strips
        // always request it.
        treelogDirectoriesIcon = new StatefulIcon(1, TreelogIconSet.getCount(), loadIconResource("treelog-directories", !HostPlatform.isMac()));
        treelogFilesIcon = new StatefulIcon(1, TreelogIconSet.getCount(), loadIconResource("treelog-files", !HostPlatform.isMac()));

        projectsIcon = new StatefulIcon(1, 2, loadImage("projects"));
        transactionsIcon = new StatefulIcon(1, 2, loadImage("transactions"));
        // The commit changes strip uses the number of change kind codes rather than an icon set
        // count.
        commitChangesIcon = new StatefulIcon(1, ChangeKindCodes.getCodeCount(), loadImage("commit-changes"));
        changesetsIcon = new StatefulIcon(1, 2, loadImage("changesets"));

        symbol48Image = loadImage("symbol-48");

        addButton = loadButton("add");
        branchButton = loadButton("branch");
        tagButton = loadButton("tag");
        annotateButton = loadButton("annotate");
        checkoutAsButton = loadButton("checkout-as");
        createDirectoryButton = loadButton("create-directory");
        deleteButton = loadButton("delete");
        smallStopButton = loadButton("small-stop");
        stopButton = loadButton("stop");
        updateButton = loadButton("update");
        commitButton = loadButton("commit");
        removeButton = loadButton("remove");
        compareButton = loadButton("compare");
        mergeButton = loadButton("merge");
        moveButton = loadButton("move");
        copyButton = loadButton("copy");
        lockButton = loadButton("lock");
        logButton = loadButton("log");
        mergeArrowsButton = loadButton("merge-arrows");
        perspectiveMainButton = loadButton("perspective-main");
        perspectiveReviewButton = loadButton("perspective-review");
        refreshButton = loadButton("refresh");
        statusButton = loadButton("status");
        repairButton = loadButton("repair");
        // Loaded from "repository-directories" and exposed through getRepositoryDirectoriesIcon.
        repositoryDirectoriesIcon = new StatefulIcon(4, RepositoryIconSet.getCount(), loadImage("repository-directories"));
        repositoryRootButton = loadButton("repository-root");
        repositoryRootErrorButton = loadButton("repository-root-error");
        revisionGraphButton = loadButton("revision-graph");
        revertButton = loadButton("revert");
        switchButton = loadButton("switch");

        smallClearButton = loadButton("small-clear");
        smallCreateDirectoryImage = loadImage("small-create-directory");
        smallViewRecursiveButton = loadButton("small-view-recursive");
        smallViewIgnoredButton = loadButton("small-view-ignored");
        smallViewRemoteChangedButton = loadButton("small-view-remote-changed");
        smallViewUnversionedButton = loadButton("small-view-unversioned");
        smallViewUnchangedButton = loadButton("small-view-unchanged");
        smallViewAssignedToChangesetButton = loadButton("small-view-assigned-to-changeset");

        offlineButton = loadButton("offline");
        onlineButton = loadButton("online");

        outputSuccessBadge = createBadge("output-success");
        outputWarningBadge = createBadge("output-warning");
        outputFailureBadge = createBadge("output-failure");

        tagBranchButton = loadButton("tag-branch");
        tagBranchRemovedButton = loadButton("tag-branch-removed");
        tagTagButton = loadButton("tag-tag");
        tagTagRemovedButton = loadButton("tag-tag-removed");

        threeWayMergeImage = loadImage("three-way-merge");

        transactionMarkAsReadButton = loadButton("transaction-mark-as-read");
        transactionMarkAsReadSmallButton = loadButton("transaction-mark-as-read-small");
        transactionShowTagsBranchesButton = loadButton("transaction-show-tags-branches");

        unlockButton = loadButton("unlock");

        badgeSwitched = new ImageBadge(loadImage("badge-switched"));
        badgeWcLocked = new ImageBadge(loadImage("badge-wc-locked"));
        badgeExternal = new ImageBadge(loadImage("badge-external"));
        badgeTreeConflict = new ImageBadge(loadImage("badge-tree-conflict"));

        // Sized application icons are loaded without DPI adaptation; loadSizedIcon adds a mac-
        // infix to the name on macOS.
        Image icon16 = loadSizedIcon(16);
        Image icon24 = loadSizedIcon(24);
        Image icon32 = loadSizedIcon(32);
        Image icon64 = loadSizedIcon(64);
        Image icon128 = loadSizedIcon(128);

        // Ordered from smallest to largest; this list goes to ConfirmationDialogs at the end of
        // init.
        List<Image> sizedIcons = new ArrayList<>();
        sizedIcons.add(icon16);
        sizedIcons.add(icon24);
        sizedIcons.add(icon32);
        sizedIcons.add(icon64);
        sizedIcons.add(icon128);

        // Each pair adds the sized icon to one set and its tray badge to the other. HashSets keep
        // no insertion order, so position does not pair an icon with its badge.
        Set<Image> trayBadgeIconSet = new HashSet<>();
        Set<Image> trayBadgeImageSet = new HashSet<>();

        addTrayBadgePair(icon16, loadIconResource("trayBadge-16x16", false), trayBadgeIconSet, trayBadgeImageSet);
        addTrayBadgePair(icon24, loadIconResource("trayBadge-24x24", false), trayBadgeIconSet, trayBadgeImageSet);
        addTrayBadgePair(icon32, loadIconResource("trayBadge-32x32", false), trayBadgeIconSet, trayBadgeImageSet);
        addTrayBadgePair(icon64, loadIconResource("trayBadge-64x64", false), trayBadgeIconSet, trayBadgeImageSet);
        addTrayBadgePair(icon128, loadIconResource("trayBadge-128x128", false), trayBadgeIconSet, trayBadgeImageSet);

        // Published as unmodifiable views, so the getters hand out read-only sets; the backing
        // sets are local to init.
        trayBadgeIcons = Collections.unmodifiableSet(trayBadgeIconSet);
        trayBadgeImages = Collections.unmodifiableSet(trayBadgeImageSet);

        // Runs last, after every image above has loaded.
        ConfirmationDialogs.setDefaultImages(sizedIcons);
    }

    public static Image getSymbol48Image() {
        return symbol48Image;
    }

    public static ToolbarIcon getAddButton() {
        return addButton;
    }

    public static ToolbarIcon getBranchButton() {
        return branchButton;
    }

    public static ToolbarIcon getTagButton() {
        return tagButton;
    }

    public static ToolbarIcon getAnnotateButton() {
        return annotateButton;
    }

    public static ToolbarIcon getCheckoutAsButton() {
        return checkoutAsButton;
    }

    public static ToolbarIcon getSmallClearButton() {
        return smallClearButton;
    }

    public static ToolbarIcon getCommitButton() {
        return commitButton;
    }

    public static StatefulIcon getCommitChangesIcon() {
        return commitChangesIcon;
    }

    public static ToolbarIcon getCompareButton() {
        return compareButton;
    }

    public static ToolbarIcon getCopyButton() {
        return copyButton;
    }

    public static ToolbarIcon getCreateDirectoryButton() {
        return createDirectoryButton;
    }

    public static Image getSmallCreateDirectoryImage() {
        return smallCreateDirectoryImage;
    }

    public static ToolbarIcon getDeleteButton() {
        return deleteButton;
    }

    public static StatefulIcon getDirectoriesIcon() {
        return directoriesIcon;
    }

    public static SizedIcon getDirectoryChangesIcon() {
        return directoryChangesIcon;
    }

    public static StatefulIcon getFilesIcon() {
        return filesIcon;
    }

    public static ToolbarIcon getLockButton() {
        return lockButton;
    }

    public static ToolbarIcon getLogButton() {
        return logButton;
    }

    public static ToolbarIcon getMergeButton() {
        return mergeButton;
    }

    public static ToolbarIcon getMoveButton() {
        return moveButton;
    }

    public static ToolbarIcon getOfflineButton() {
        return offlineButton;
    }

    public static ToolbarIcon getOnlineButton() {
        return onlineButton;
    }

    public static Badge getOutputFailureBadge() {
        return outputFailureBadge;
    }

    public static Badge getOutputSuccessBadge() {
        return outputSuccessBadge;
    }

    public static Badge getOutputWarningBadge() {
        return outputWarningBadge;
    }

    public static ToolbarIcon getRefreshButton() {
        return refreshButton;
    }

    public static ToolbarIcon getPerspectiveMainButton() {
        return perspectiveMainButton;
    }

    public static ToolbarIcon getPerspectiveReviewButton() {
        return perspectiveReviewButton;
    }

    public static ToolbarIcon getStatusButton() {
        return statusButton;
    }

    public static ToolbarIcon getRemoveButton() {
        return removeButton;
    }

    public static ToolbarIcon getRepairButton() {
        return repairButton;
    }

    /**
     * Returns the repository-directories strip, not projectsIcon.
     */
    public static StatefulIcon getRepositoryDirectoriesIcon() {
        return repositoryDirectoriesIcon;
    }

    public static ToolbarIcon getRepositoryRootButton() {
        return repositoryRootButton;
    }

    public static ToolbarIcon getRepositoryRootErrorButton() {
        return repositoryRootErrorButton;
    }

    public static ToolbarIcon getRevertButton() {
        return revertButton;
    }

    public static ToolbarIcon getSwitchButton() {
        return switchButton;
    }

    public static ToolbarIcon getRevisionGraphButton() {
        return revisionGraphButton;
    }

    public static Image getSplashImage() {
        // The first call loads the image and caches it in the field; later calls return that same
        // image.
        if (splashImage == null) {
            splashImage = loadImage("splash");
        }

        return splashImage;
    }

    public static ToolbarIcon getStopButton() {
        return stopButton;
    }

    public static ToolbarIcon getSmallStopButton() {
        return smallStopButton;
    }

    public static ToolbarIcon getTagBranchButton() {
        return tagBranchButton;
    }

    public static ToolbarIcon getTagBranchRemovedButton() {
        return tagBranchRemovedButton;
    }

    public static ToolbarIcon getTagTagButton() {
        return tagTagButton;
    }

    public static ToolbarIcon getTagTagRemovedButton() {
        return tagTagRemovedButton;
    }

    public static StatefulIcon getTransactionsIcon() {
        return transactionsIcon;
    }

    public static ToolbarIcon getTransactionMarkAsReadButton() {
        return transactionMarkAsReadButton;
    }

    public static ToolbarIcon getTransactionMarkAsReadSmallButton() {
        return transactionMarkAsReadSmallButton;
    }

    public static ToolbarIcon getTransactionShowTagsBranchesButton() {
        return transactionShowTagsBranchesButton;
    }

    public static StatefulIcon getTreelogDirectoriesIcon() {
        return treelogDirectoriesIcon;
    }

    public static StatefulIcon getTreelogFilesIcon() {
        return treelogFilesIcon;
    }

    public static ToolbarIcon getUnlockButton() {
        return unlockButton;
    }

    public static ToolbarIcon getUpdateButton() {
        return updateButton;
    }

    public static ToolbarIcon getSmallViewRecursiveButton() {
        return smallViewRecursiveButton;
    }

    public static ToolbarIcon getSmallViewIgnoredButton() {
        return smallViewIgnoredButton;
    }

    public static ToolbarIcon getSmallViewUnversionedButton() {
        return smallViewUnversionedButton;
    }

    public static ToolbarIcon getSmallViewRemoteChangedButton() {
        return smallViewRemoteChangedButton;
    }

    public static ToolbarIcon getSmallViewUnchangedButton() {
        return smallViewUnchangedButton;
    }

    public static ToolbarIcon getSmallViewAssignedToChangesetButton() {
        return smallViewAssignedToChangesetButton;
    }

    public static StatefulIcon getChangesetsIcon() {
        return changesetsIcon;
    }

    public static Badge getBadgeSwitched() {
        return badgeSwitched;
    }

    public static Badge getBadgeWcLocked() {
        return badgeWcLocked;
    }

    public static Badge getBadgeExternal() {
        return badgeExternal;
    }

    public static Badge getBadgeTreeConflict() {
        return badgeTreeConflict;
    }

    /**
     * Returns the unmodifiable set built by init, or null before init has run.
     */
    public static Set getTrayBadgeIcons() {
        return trayBadgeIcons;
    }

    public static Set getTrayBadgeImages() {
        return trayBadgeImages;
    }

    /**
     * Returns the same object as getSmallViewUnchangedButton.
     */
    public static ToolbarIcon getUnchangedIcon() {
        return smallViewUnchangedButton;
    }

    public static StatefulIcon getProjectsIcon() {
        return projectsIcon;
    }

    public static ToolbarIcon getMergeArrowsButton() {
        return mergeArrowsButton;
    }

    private static Image loadSizedIcon(int size) {
        // Example: size 32 gives "icon-mac-32" on macOS and "icon-32" elsewhere, and
        // loadIconResource then places the name under the image folder.
        StringBuilder name = new StringBuilder();
        name.append("icon-");

        if (HostPlatform.isMac()) {
            name.append("mac-");
        }

        name.append(size);
        return loadIconResource(name.toString(), false);
    }

    private static void addTrayBadgePair(Image icon, Image badge, Set setOfIcons, Set setOfImages) {
        // The parameters are raw Sets; init passes Image sets, and an image added twice is kept
        // only once.
        setOfIcons.add(icon);
        setOfImages.add(badge);
    }

    private static Badge createBadge(String resourcePrefix) {
        return new ImageBadge(loadImage(resourcePrefix));
    }

    private static ToolbarIcon loadButton(String resourcePrefix) {
        // Buttons always request DPI adaptation.
        Image buttonImage = loadIconResource(resourcePrefix, true);
        return new ImageToolbarIcon(buttonImage);
    }

    /**
     * Shorthand for loadIconResource with DPI adaptation on; it loads the strips, badges and plain
     * images.
     */
    private static Image loadImage(String resourcePrefix) {
        return loadIconResource(resourcePrefix, true);
    }

    /**
     * Resources are resolved under "/images/talvatra/". For example, "add" becomes
     * "/images/talvatra/add".
     */
    private static Image loadIconResource(String resourcePrefix, boolean adaptToDpi) {
        // SwtDisplay's dispose hook supplies the image, and the boolean is passed through
        // unchanged as its DPI flag.
        return SwtDisplay.getDisposeHook().getImage((new StringBuilder()).append("/images/talvatra/").append(resourcePrefix).toString(), adaptToDpi);
    }
}
