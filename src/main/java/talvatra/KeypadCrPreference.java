/*
 * Declares a boolean preference under a controls key, default false and applied without restart,
 * read by WidgetFactory.handleKeypadEnter.
 */
package talvatra;

import com.miratra.q.core.prop.QPropDescB;

class KeypadCrPreference extends com.miratra.q.core.prop.@QPropDescB(
        key = "controls.keypadCrShouldTriggerDefaultButton", def = false, needsRestart = false,
        desc = "If this option is set to `true`, pressing the CR (Enter) key on the keypad will trigger the default button. Otherwise it will be treated as CR character."
) BooleanProp {}
