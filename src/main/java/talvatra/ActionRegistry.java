/*
 * Builds one action tree from four catalogs, added in the order core, extra, windows, log. The
 * tree is built once, in the constructor. Menu population fills a single shared action list, which
 * getRegistry exposes. Actions registered later are added to the already built tree under their
 * frame's key, together with the key bindings that the frame supplies.
 */
package talvatra;

public final class ActionRegistry {

  private final ActionList registry;
  private final ActionTree root;

  public ActionRegistry(Config config) {
    this.registry = new ActionList();
    this.root = new ActionTree();
    this.root.add(this.createCoreCatalog(config));
    this.root.add(this.createExtraCatalog(config));
    this.root.add(this.createWindowsCatalog(config));
    this.root.add(this.createLogCatalog(config));
    this.root.build();
  }

  public ActionSet getRegistry() {
    return this.registry;
  }

  /**
   * A fresh Bindings object is passed to the frame to fill in, then handed with the action to the
   * tree under the frame's key.
   */
  public void register(Action action, Frame frame) {
    Bindings bindings = new Bindings();
    frame.bind(bindings);
    this.root.addAction(action, bindings, frame.getKey());
  }

  private ActionCatalog createCoreCatalog(Config config) {
    ActionCatalog catalog = new ActionCatalog(com.miratra.talvatra.ActionCatalogs.core());
    catalog.addMenu(Menus.CORE, config, this.registry);
    return catalog;
  }

  private ActionCatalog createExtraCatalog(Config config) {
    ActionCatalog catalog = new ActionCatalog(com.miratra.talvatra.ActionCatalogs.extra());
    Menus.populate(catalog, this.registry, config);
    return catalog;
  }

  private ActionCatalog createLogCatalog(Config config) {
    ActionCatalog catalog = new ActionCatalog(com.miratra.talvatra.ActionCatalogs.log());
    catalog.addMenu(Menus.LOG, config, this.registry);
    return catalog;
  }

  private ActionCatalog createWindowsCatalog(Config config) {
    ActionCatalog catalog = new ActionCatalog(com.miratra.talvatra.ActionCatalogs.windows());
    Menus.populateWindows(catalog, this.registry, config);
    // Only the windows catalog gets an explicit name here; the other three keep whatever their
    // catalog source sets.
    catalog.setName("windows");
    return catalog;
  }
}
