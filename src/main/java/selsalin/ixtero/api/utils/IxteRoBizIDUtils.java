/*
 * Builds the ID strings that key group, multi-user and broadcast conversations by adding fixed
 * prefixes or suffixes to an address name, the login username or the current account.
 */
package selsalin.ixtero.api.utils;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.service.IxteroConversationService;
import selsalin.ixtero.utils.UcStringUtils;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteRoBizIDUtils {



    /**
     * 根据IQ的toTarget创建群会话的targetID
     * targetID=群ID(即groupID解析出的名称部分)
     */
    public static String generatorGroupConversationTargetId(String groupID){
        return UcStringUtils.parseName(groupID);
    }


    /**
     * 根据IQ的toTarget创建群会话的会话ID
     * 获取群会话ID= “group_” + 群ID
     * @param groupID
     */
    public static String generatorGroupConversationId(String groupID){
        // The group conversation ID is "group_" followed by the same name that
        // generatorGroupConversationTargetId returns.
        return "group_" + UcStringUtils.parseName(groupID);
    }



    /**
     * 获取多人会话 targetID
     * 当前登录用户名 + "_" + 10位随机字符串
     */
    public static String generatorMultiConversationTargetId( ){
        // Each call gives a new value; login "bob" gives "bob_" followed by 10 random characters.
        String randomSuffix = UcStringUtils.getRandomString(10);
        return IxteRoClient.getLoginUsername()+"_"+randomSuffix;
    }

    /**
     * 根据targetID获取会话ID
     * 多人会话为“mucroom_” +  多人会话接收者targetID
     * @param targetID
     */
    public static String generatorMultiConversationId(String targetID){
        // For example, target "bob_x" gives "mucroom_bob_x"; no name parsing is applied.
        return "mucroom_" + targetID;
    }



    /**
     * 创建广播targetId 为
     *  登陆账号 + "_broadcast" + 广播会话类型值 + resource（非空时）
     * @param  resource 广播资源
     */
    public static String generatorBroadcastTargetId(String username,String resource){
         // The prefix comes from the account that IxteroConversationService reports as currently
         // initialized; account "bob" with resource "r1" gives "bob_broadcast", then the broadcast
         // type value, then "r1".
         String broadcatName = IxteroConversationService.getCurrentInitedAccount();
        broadcatName = broadcatName + "_broadcast";
        broadcatName = broadcatName + ConversationType.broadcast.getValue();
        if(!IxteroGlobals.isEmpty(resource)) {
            broadcatName = broadcatName + resource;
        }
        return broadcatName;
    }

}
