/*
 * Maps a numeric id to a fixed label string. Ids 1 to 5 each have their own literal, and every
 * other id, including 0 and negatives, falls through to the default label.
 */
package Quest2;

class LabelTable {
    
    /**
     * Returns string literals, so repeated calls with the same id give the same interned instance.
     */
    public static String getLabel (int id) {
        String label;
        switch (id) {
            case 1:
                label = "\ufffd\ufffd\ufffd\ufffd";
                break;
            case 2:
                label = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                break;
            case 3:
                label = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                break;
            case 4:
                label = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                break;
            case 5:
                label = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
                break;
            default:
                label = "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd";
        }
        return label;
    }
}
