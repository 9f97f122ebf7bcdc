/*
 * Wraps gift card, wallet, brand and payment requests as parameter sets sent through the inherited
 * doTask, each tagged with a TaskType that identifies the reply for the HttpCallBack. Two
 * endpoints are used. Calls aimed at SERVER_URL_PRIX start from getHttpParam, which seeds m=gift
 * and o=index. Calls aimed at SERVER_URL_PRIX_V2 mostly start from an empty HttpParam and put
 * their own operation in m. Methods that take an AlertDialog only return it and leave the dialog
 * to the caller. No fields change after construction, so calls can be made in any order.
 */
package com.dalribex.api;

import android.app.AlertDialog;
import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.bean.Order;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.Resend;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.utils.StringUtils;

/**
 * 同钱包相关的事件
 */
public class CardAPI extends BaseAPI {
	/**
	 * Base endpoint for requests routed by the m, o and a keys; see getHttpParam.
	 */
	protected final String SERVER_URL_PRIX = "http://api.gift-server.example/api.php";
	/**
	 * Second endpoint; requests here mostly name the handler in a and the operation in m.
	 */
	protected final String SERVER_URL_PRIX_V2 = "http://mp.gift-portal.example/api.php";
	
	protected final String ACTION_LIST = "giftlist";
	protected final String ACTION_DETAIL = "GetGiftCardInfo";
	protected final String ACTION_GET_BRAND_INFO = "GetBrandInfo";
	protected final String ACTION_GET_BRAND_INFO_FROM_WALLET  = "GetBrandInfoFromWallet";
	protected final String ACTION_GET_GIFTCARD_INFO  = "GetGiftCardInfo";
	protected final String ACTION_MYWALLET = "mywallet";
	protected final String ACTION_MYWALLET_V2 = "CardPackage";
	/**
	 * ACTION_SEND and ACTION_RESEND_CARD are also used by sendOrderV2, which picks between them
	 * per order.
	 */
	protected final String ACTION_SEND = "sendGiftCard";
    protected final String ACTION_RESEND_CARD = "resendGiftCard";
	protected final String ACTION_DELETE_SEND_CARD = "AddRecycle";
	protected final String ACTION_DELETE_RECEIVE_CARD = "DelMyCard";
	
	protected final String PARAM_ORDER_TYPE = "type";
	protected final String PARAM_TAG = "tag";
	protected final String PARAM_PAGE = "p";
	protected final String PARAM_ID = "id";
	protected final String PARAM_CARD_ID = "card_id";
	protected final String PARAM_TO_UID = "to_uid";
	protected final String PARAM_ADD_TIME = "add_time";
	protected final String PARAM_FEE = "fee";
	protected final String PARAM_MESSAGE = "message";
	protected final String PARAM_MAX_ID = "max_id";

	protected final String METHOD_GIFT = "gift";

	public CardAPI(final Context context) {
		super(context);
	}
	
	public void testpassid(final HttpCallBack callBack){
		doTask(TaskType.tsGetQQOpenID, "http://demo.pass-test.example/api/addPassAndUpdatePass", 0, callBack, null, 0);
	}

	/**
	 * The order number goes out under the id key, while deleteReceiveCard sends its order number
	 * under orderid.
	 */
	public void deleteSendCard(long orderid, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_DELETE_SEND_CARD);
		param.add("id", orderid);
		doTask(TaskType.tsDeleteSendCard, SERVER_URL_PRIX, 1, callBack, param, 0);
	}

	public void deleteReceiveCard(long orderid, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_DELETE_RECEIVE_CARD);
		param.add("orderid", orderid);
		doTask(TaskType.tsDeleteReceiveCard, SERVER_URL_PRIX, 0, callBack, param, 0);
	}

    /**
     * The wallet entry's id becomes order_id and the recipient's uid becomes to_uid. Resend, its
     * wallet and its user must be non-null, or the getter chain throws NullPointerException. The
     * dialog is returned exactly as passed.
     */
    public AlertDialog resendGiftCard(Resend resend,final HttpCallBack callBack, final AlertDialog ad){
        HttpParam param = getHttpParam();
        param.add("a", ACTION_RESEND_CARD);
        param.add("order_id", resend.getWallet().getId());
        param.add("to_uid", resend.getUser().getUid());
        param.add("message", resend.getMessage());

        doTask(TaskType.tsResendGiftCard, SERVER_URL_PRIX, 1, callBack, param, 0);

        return ad;
    }

	public AlertDialog sendOrder(Order order,final HttpCallBack callBack, final AlertDialog ad){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_SEND);
		param.add("card_id", order.getCard().getId());
		param.add("to_uid", order.getUser().getUid());
		param.add("fee", order.getFee());
		// add_time is whole seconds since the epoch: integer division drops the milliseconds, so
		// 5,250 ms becomes 5.
		param.add("add_time", System.currentTimeMillis() / 1000);
		param.add("message", order.getMessage());
		
		doTask(TaskType.tsSendOrderGift, SERVER_URL_PRIX, 1, callBack, param, 0);
		
		return ad;
	}
	
	/**
	 * Builds one of four send requests from a single order, passes the order itself as an extra
	 * doTask argument, and returns the dialog unchanged.
	 */
	public AlertDialog sendOrderV2(OrderV2 order,final HttpCallBack callBack, final AlertDialog ad){
		HttpParam param = getHttpParam();
		// Only the first character of the card type selects the branch, so "2xx" gives "2". An
		// empty card type throws StringIndexOutOfBoundsException before any request is built.
		String type = order.getCard().getCardType().substring(0, 1);
		
		// Use type 4 adds the delivery address fields before the branch, so they travel with
		// whichever action is sent.
		if (order.getCard().getUse_type() == 4) {
			param.add("consignee", order.getConsignee());
			param.add("province", order.getProvince());
			param.add("mail_address", order.getMail_address());
			param.add("phone", order.getPhone());
			param.add("postcode", order.getPostcode());
			
			// The boolean goes out as 1 or 0.
			if (order.isSave_address()) {
				param.add("is_save_address", 1);
			}else{
				param.add("is_save_address", 0);
			}
		}

        // Resend is checked first, so a resend order ignores the card type. Unlike resendGiftCard,
        // this branch sends getUser() directly as to_uid.
        if (order.isResend()){
            param.add("a", ACTION_RESEND_CARD);
            param.add("order_id", order.getId());
            param.add("to_uid", order.getUser());
            param.add("message", order.getMessage());

            doTask(TaskType.tsResendGiftCard, SERVER_URL_PRIX, 1, callBack, param, 0,order);
        }else if (type.equals("1")) {
			param.add("a", ACTION_SEND);
			param.add("card_id", order.getCard().getCardId());
			param.add("to_uid", order.getUser());
			param.add("fee", order.getFee());
			param.add("nick_name", order.getUserNickname());
			param.add("message", order.getMessage());
			param.add("msg_img", order.getMessageImage());
			
			doTask(TaskType.tsSendOrderGift, SERVER_URL_PRIX, 1, callBack, param, 0,order);
		}else if (type.equals("2")) {
			param.add("card_id", order.getCard().getCardId());
			param.add("a", "sendActivityCard");
			param.add("to_uid", order.getUser());
			
			doTask(TaskType.tsSendOrderActivity, SERVER_URL_PRIX, 1, callBack, param, 0,order);
		}else if (type.equals("3")) {
			param.add("card_id", order.getCard().getCardId());
			param.add("a", "sendPercentCard");
			param.add("to_uid", order.getUser());
			
			doTask(TaskType.tsSendOrderPercent, SERVER_URL_PRIX, 1, callBack, param, 0,order);
		}
		
		return ad;
	}

	/**
	 * 获取礼品卡列表
	 * @param cardType 礼品卡类型
	 * @param tag 标签id
	 * @param max_id 为-1时获取第一页
	 * @param callBack 回调函数
	 */
	public void getCardList(String cardType,String tag,long max_id,final HttpCallBack callBack) {
        // A max_id of -1 marks the first page and picks tsGetCardList; any other value picks
        // tsGetCardListMore, so the two replies arrive under different task types.
        if (max_id == -1)
		    getCards(TaskType.tsGetCardList, cardType, tag, max_id, callBack);
        else
            getCards(TaskType.tsGetCardListMore, cardType, tag, max_id, callBack);
    }
	
	/**
	 * Shared by both paging tasks. cardType must be non-null: the blank check only skips the type
	 * key, but the equals call below still dereferences it.
	 */
	public void getCards(TaskType task, String cardType,String tag,long max_id, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_LIST);
		if(StringUtils.isNotBlank(cardType)){
			param.add("type", cardType);
		}
		
		// The tag is sent only when the type is the literal "tag"; for any other type the tag
		// argument is ignored.
		if (cardType.equals("tag")) {
			param.add("tag", tag);
		}
		
		// The first page carries no max_id; later pages send the caller's value as given.
		if (max_id != -1) {
			param.add("max_id", max_id);
		}

		doTask(task, SERVER_URL_PRIX, 0, callBack, param, 0);
	}
	
	/**
	 * Starts from an empty HttpParam, so no m or o key is sent, and the page number goes out under
	 * p.
	 */
	public void getBrandsV2(int cardType, int brandType, int page, String cityName,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "Dalribex");
        param.add("cardType", cardType);
        param.add("brandType", brandType);
        param.add("cityName", cityName);
        param.add("p", page);
        doTask(TaskType.tsGetCardList, SERVER_URL_PRIX_V2, 0, callBack, param, 0);
	}
	
	//删除订单
	public void deleteOrder(String status,int type,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "CardPackage");
        param.add("m", "DelOrder");
        param.add("id", status);
        param.add("type", type);
        doTask(TaskType.tsDelOrder, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	//oid 用途:获取电子卡密码
	public void getECardPWD(String oid,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "CardPackage");
        param.add("m", "UseEcard");
        param.add("oid", oid);
        doTask(TaskType.tsUseECard, SERVER_URL_PRIX_V2, 0, callBack, param, 0);
	}
	
	//id 用途:品牌详情接口
	public void getBrandDetailV2(String id,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "Dalribex");
        param.add("m", "BrandDetail");
        param.add("id", id);
        doTask(TaskType.tsGetBrandInfo, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	//id 用途:卡券介绍与须知接口
	public void getCardDesc(String id,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "Dalribex");
        param.add("m", "CardDesc");
        param.add("id", id);
        param.add("desType", 1);
        doTask(TaskType.tsGetCardText, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	//id 用途:品牌介绍文案接口
	public void getBrandText(String id, int type,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "Dalribex");
        param.add("m", "BrandDes");
        param.add("id", id);
        param.add("desType", type);
        doTask(TaskType.tsGetBrandText, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	//id 用途:品牌图片接口
	public void getBrandPics(String id,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "Dalribex");
        param.add("m", "BrandImg");
        param.add("id", id);
        doTask(TaskType.tsGetBrandPics, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	//id 用途:卡券图片接口
	public void getCardPics(String id,final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "Dalribex");
        param.add("m", "CardImg");
        param.add("id", id);
        doTask(TaskType.tsGetBrandPics, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	

	/**
	 * 获取钱包中品牌详情，ID为其钱包中订单号
	 * @param orderid
	 * @param callBack
	 */
	public void getBrandInfoFromWallet(long orderid, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_GET_BRAND_INFO_FROM_WALLET);
		param.add("id", orderid);
		doTask(TaskType.tsGetBrandInfoFromWallet, SERVER_URL_PRIX, 1, callBack, param, 0);
	}
	
	/**
	 * 获取品牌详情
	 * @param brand_id 品牌ID
	 * @param callBack
	 */
	public void getBrandInfo(long brand_id, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_GET_BRAND_INFO);
		param.add("id", brand_id);
		doTask(TaskType.tsGetBrandInfo, SERVER_URL_PRIX, 1, callBack, param, 0);
	}
	
	/**
	 * 获取礼品卡详情
	 * @param brand_id
	 * @param callBack
	 */
	public void getGiftCardInfo(long brand_id, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", ACTION_GET_GIFTCARD_INFO);
		param.add("id", brand_id);
		doTask(TaskType.tsGetCardInfo, SERVER_URL_PRIX, 0, callBack, param, 0);
	}
	
	/**
	 * No m key is set; cardType, otherType and page are sent as given, with the page under p.
	 */
	public void getMywalletV2(final HttpCallBack callBack,int cardType,int otherType, int page){
		HttpParam param = new HttpParam();
		param.add("a", ACTION_MYWALLET_V2);
		param.add("cardType", cardType);
		param.add("otherType", otherType);
		param.add("p", page);

		doTask(TaskType.tsMywalletList, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	/**
	 * mid and oid are forwarded unchanged to the SubmitMail operation on the wallet handler.
	 */
	public void getSubmitMail(final HttpCallBack callBack,String mid,String oid){
		HttpParam param = new HttpParam();
		param.add("a", ACTION_MYWALLET_V2);
		param.add("m", "SubmitMail");
		param.add("mid", mid);
		param.add("oid", oid);
		doTask(TaskType.tsSubmitMail, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	//获取品牌位置
	public void getBrandLocation(final HttpCallBack callBack,String id){
		HttpParam param = new HttpParam();
		param.add("a", "Dalribex");
		param.add("m", "BrandShop");
		param.add("id", id);
		doTask(TaskType.tsBrandLocation, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	/**
	 * 获取某张卡的留言列表
	 * @param callBack
	 * @param orderid
	 */
	public void getMywalletMessage(final HttpCallBack callBack, String orderid){
		HttpParam param = new HttpParam();
		param.add("a", ACTION_MYWALLET_V2);
		param.add("m", "MessageList");
		param.add("id", orderid);
		doTask(TaskType.tsMywalletMessage, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	/**
	 * The message image goes alongside the text reply, and the dialog is returned as passed.
	 */
	public AlertDialog replyMessage(final HttpCallBack callBack, String orderid, String msg, String msg_img, AlertDialog ad){
		HttpParam param = new HttpParam();
		param.add("a", ACTION_MYWALLET_V2);
		param.add("m", "MessageReply");
		param.add("id", orderid);
		param.add("msg", msg);
		param.add("msg_img", msg_img);
		doTask(TaskType.tsMywalletMessageReply, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
		
		return ad;
	}
	
	public void getMySendCards(int page, final HttpCallBack callBack){
		HttpParam param = new HttpParam();
        param.add("a", "CardPackage");
        param.add("m", "MySendCards");
        param.add("p", page);
        doTask(TaskType.tsMySendCards, SERVER_URL_PRIX_V2, 1, callBack, param, 0);
	}
	
	/**
	 * 支付宝支付
	 * @param orderId 买礼品卡的订单号
	 * @param fee 需要支付的钱的数量
	 * @param callBack
	 */
	public void alipay(long orderId, float fee, final HttpCallBack callBack){
		HttpParam param = getHttpParam();
		param.add("a", "alipayto");
		param.add("order_id", orderId);
		param.add("fee", fee);
		doTask(TaskType.tsAlipay, SERVER_URL_PRIX, 1, callBack, param, 0);
	}	
	
	/**
	 * Unlike the other V2 calls, this one starts from getHttpParam, so m=gift and o=index are
	 * added before m=getAddress.
	 */
	public void getAddressList(final HttpCallBack callBack) {
    	HttpParam param = getHttpParam();
    	param.add("a", "User");
        param.add("m", "getAddress");
        doTask(TaskType.tsGetAddressList, SERVER_URL_PRIX_V2, 1, callBack, param, 5);
    }
	
	/**
	 * Builds a new HttpParam each time, so keys added by one call never carry into another.
	 */
	protected HttpParam getHttpParam(){
		HttpParam param = new HttpParam();
		param.add("m", METHOD_GIFT);
		param.add("o", "index");
		
		return param;
	}
}
