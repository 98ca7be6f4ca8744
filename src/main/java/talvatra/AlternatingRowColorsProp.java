/*
 * Declares a boolean property, default false, that lets tables use alternating row colors under a
 * light MacOS theme.
 */
package talvatra;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class AlternatingRowColorsProp extends @QPropDescB(key = "table.allowAlternatingRowColorsOnMacOS", def = false, desc = "Set this option to `true` to allow alternating row colors on MacOS with a light system theme.") BooleanProp {}
