package com.cyteno.flutter_pos.magtek;

/** Card-read fallback handling for SessionManager; it holds no state yet. */
public class FallbackManager {
}
