package talvatra;

/**
 * The window that prompts of the licence server belong to.
 */
public record AuthContext(Authentication authentication) {
}
