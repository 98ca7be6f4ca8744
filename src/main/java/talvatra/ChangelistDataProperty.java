/*
 * A boolean setting, true by default, that makes changelist sync read changelists from the model
 * instead of querying SVN.
 */
package talvatra;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class ChangelistDataProperty extends @QPropDescB(
    key = "status.useChangelistDataFromSvnStatus",
    def = true,
    desc = "Set to `false` to switch back to old/slow changelist processing code."
) BooleanProp {
}
