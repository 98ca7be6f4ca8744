/*
 * Save action that lets its dialog run beforeSave before the standard press handling.
 */
package talvatra;

class SaveButton extends DialogAction {

  final SaveChangesDialog owner;

  SaveButton(SaveChangesDialog owner, String label, int id) {
    super(owner, label, id);
    this.owner = owner;
  }

  @Override
  protected void onPress() {
    owner.beforeSave();
    super.onPress();
  }
}
