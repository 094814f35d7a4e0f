/*
 * An empty class: it holds no fields and defines no behaviour.
 */
package unnamed;

public class GameData
{
}
