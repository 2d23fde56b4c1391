package app;

/**
 * The type of AppManager.gameState, which nothing reads yet.
 */
public class GameState {
}
