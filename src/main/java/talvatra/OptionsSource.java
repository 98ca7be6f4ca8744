package talvatra;

import com.miratra.q.core.prop.BooleanProp;

/**
 * Gives a compare model its current options and the "treat HTML as text" setting.
 */
public interface OptionsSource {
    CompareOptions getOptions();

    BooleanProp getTextSetting();
}
