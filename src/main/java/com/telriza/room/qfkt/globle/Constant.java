/*
 * Holds one public static, non-final message id that any code can reassign; it starts at "0000".
 */
package com.telriza.room.qfkt.globle;

public class Constant {

    public static String MESSAGE_ID="0000";  //记录推送给的message_id
}
