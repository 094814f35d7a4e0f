/*
 * STAND-IN for the operator's SMS billing service, which cannot be had here.
 * It sends nothing and answers every purchase as unpaid; nothing in the game can change that.
 */
package billing;

public class SmsBilling
{
    /** The service the game asks. */
    public static SmsBilling service = new SmsBilling();

    /** Sends the purchase message for an offer and tells whether it was paid: never, here. */
    public boolean send(int offer)
    {
        return false;
    }
}
