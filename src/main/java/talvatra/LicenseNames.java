package talvatra;

/**
 * The names of the licence types as shown to users.
 */
final class LicenseNames {
    private LicenseNames() {
    }

    static String evaluationName() {
        return "Evaluation";
    }

    static String professionalName() {
        return "Professional";
    }

    static String nonCommercialName() {
        return "Non-Commercial";
    }

    static String hobbyName() {
        return "Hobby";
    }
}
