package talvatra;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether binary files are compared line by line too.
 */
public final class BooleanSettingDesc extends @QPropDescB(key = "diff.compareBinary", def = false, desc = "Compare binary files as text") BooleanProp {
}
