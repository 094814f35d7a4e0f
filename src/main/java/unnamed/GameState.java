package unnamed;

import billing.SmsBilling;

/** The state of a purchase offer, and the checks that ask the SMS billing service. */
public class GameState
{
    public static boolean pending;
    public static byte kind;
    public static byte code;
    public static String[] resultLines;
    public static String text;
    public static boolean resultReady;

    public byte check1(byte kind)
    {
        return ask(kind);
    }

    public byte check2(byte kind)
    {
        return ask(kind);
    }

    public byte check3(byte kind)
    {
        return ask(kind);
    }

    public byte check11(byte kind)
    {
        return ask(kind);
    }

    /** 0 when paid; otherwise 2, with the lines of the failed page and the longer text behind "more". */
    private byte ask(byte kind)
    {
        if (SmsBilling.service.send(kind))
        {
            return 0;
        }
        resultLines = new String[] { "购买失败", "短信未能发送" };
        text = "购买未完成：短信未能发送，没有扣费。请稍后再试。";
        return 2;
    }
}
