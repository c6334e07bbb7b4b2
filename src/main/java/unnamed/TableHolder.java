/*
 * Carries an array of hashtables through its one public field.
 */
package unnamed;

import java.util.Hashtable;

final class TableHolder
{
    public Hashtable[] tables;
}
