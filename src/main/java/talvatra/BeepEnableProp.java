/*
 * Declares a boolean setting, default true and applied without restart, that SwtDisplay.beep
 * checks before beeping.
 */
package talvatra;

import com.miratra.q.core.prop.QPropDescB;

class BeepEnableProp extends com.miratra.q.core.prop.@QPropDescB(key = "beep.enable", def = true, needsRestart = false,
		desc = "If this option is set to `false` the beep is application wide disabled.") BooleanProp {}
