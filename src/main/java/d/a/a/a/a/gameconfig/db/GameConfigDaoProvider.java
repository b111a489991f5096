/*
 * Hands out the game-config DAO to code that needs it.
 */
package d.a.a.a.a.gameconfig.db;

public interface GameConfigDaoProvider {
    GameConfigDao getDao();
}
