/*
 * Sets up a shared title bar (GTitleBar) for one screen: the caller passes an int screen type and
 * its Context, and setTitle hands both to one private setter per type. Each setter first checks
 * that the Context implements the callback interface for that screen, and does nothing if it does
 * not. When the check passes, the setter reads the title view and the left and right button views
 * from the bar. It sets their visibility, texts and backgrounds, calls setLogoInVisible, and wires
 * click listeners that call the Context's onLeftButtonClick or onRightButtonClick. Two product
 * layouts also hand title clicks to a ScoreButtonPopManager built from the Context's product list.
 */
package com.elveza.android.finance.ui.titlebar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.ui.Interface.ActivityInterface.GubaProjList;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductChoseable;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductCompareMain;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductCompareable;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductRecommandable;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProjArticleTitle;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleAbout;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleAccountMananger;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleBack;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleBuyBack;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleFeedBack;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleLogin;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleManageProduct;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleModifyPassword;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleMore;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleMyAccount;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleProductMain;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleProfitCalcMore;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitlePurchaseAndAccount;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleSeverList;
import com.elveza.android.finance.ui.Interface.ActivityInterface.WeiboBindable;
import com.elveza.android.finance.ui.Interface.ActivityInterface.WeiboShareable;
import com.elveza.android.finance.ui.Interface.NormalInterface.ScoreButtonManager;

/**
 * Static-only class with no fields besides the type keys, so it keeps no state between calls;
 * everything it configures lives on the bar's views and on the listeners it leaves attached to
 * them.
 */
public class TitleFactory {

	
	/**
	 * Key 0 selects setTitleWithTypeX. setTitle matches keys by value only, so a new key must use
	 * a number not listed here, because two case labels with the same constant value do not
	 * compile.
	 */
	public static final int TITLE_TYPE_X = 0;
	
	/**
	 * The keys fall into ranges (0 to 6, 20 to 36, 40, 100 and 101) that need not be contiguous.
	 * Only the numeric value decides which setter runs.
	 */
	public static final int TITLE_TYPE_PRODUCTMAIN = 1;	 //理财产品下
	public static final int TITLE_TYPE_PRODUCTRECOMMAND = 2;	 //理财推荐  
	public static final int TITLE_TYPE_PRODUCTCOMPAREMAIN = 3;	 //理财比较主界面下
	public static final int TITLE_TYPE_MAKECOMMENT = 4;	 //点评
	public static final int TITLE_TYPE_PRODUCTCOMPARE = 5;	 //产品对比
	
	
	/**
	 * Key 6 pairs with TitleSeverList, which is the only interface whose layout hides the left
	 * button and wires only the right one.
	 */
	public static final int TITLE_TYPE_SEVERLIST = 6;	 //服务器列表
	
	/**
	 * Keys 100 and 101 require GubaProjList and ProjArticleTitle respectively.
	 */
	public static final int TITLE_TYPE_GUBAPROJLIST = 100;	//理财项目列表
	public static final int TITLE_TYPE_GUBAPROJARTICLE = 101;	 //理财项目评论列表
	
	
	
	
	/**
	 * Keys 20 to 36 cover account, settings and sharing screens, and many of them share one shape:
	 * a left 返回 button and a hidden right button.
	 */
	public static final int TITLE_TYEE_MYACCOUNT = 20;    //我的账户
	public static final int TITLE_TYPE_MORE = 21;         //更多
	public static final int TITLE_TYPE_LOGIN = 22;        //帐户登录
	public static final int TITLE_TYEE_FEEDBACK = 23;     //意见反馈 
	public static final int TITLE_TYEE_ABOUT = 24;		   //关于
	public static final int TITLE_TYPE_MODIFYPSW = 25;    //修改密码
	public static final int TITLE_TYEE_ACCOUNTMANAGER = 26;    //账户管理
	public static final int TITLE_TYEE_PROFITCALCMORE = 27;    //收益计算	
	public static final int TITLE_TYEE_PURCHASEANDACCOUNT = 28;    //购买记账
	public static final int TITLE_TYEE_BUYBACK = 29;    //购买赎回
	/**
	 * Keys 30 and 31 both require WeiboShareable and differ only in title text. Keys 32 and 33
	 * likewise share WeiboBindable.
	 */
	public static final int TITLE_TYEE_SINAWEIBOSHARE = 30; //新浪微博分享
	public static final int TITLE_TYEE_TXWEIBOSHARE = 31;  //腾讯微博分享
	public static final int TITLE_TYEE_SINAWEIBOBIND = 32;  //新浪微博绑定
	public static final int TITLE_TYEE_TXWEIBOBIND = 33;   //腾讯微博绑定
	/**
	 * Keys 34 and 35 both accept any Context implementing TitleBack, so one such Context can use
	 * either layout.
	 */
	public static final int TITLE_TYPE_ABOUTANDFEEDBACK = 34;   //帮助与反馈
	public static final int TITLE_TYPE_WEIBOMANAGE = 35; //分享登录账号管理
	public static final int TITLE_TYPE_MANAGEPRODUCT = 36; //账户下产品管理
	
	
	/**
	 * Key 40 uses fixed texts and builds no product chooser, so unlike key 1 it needs no product
	 * list from the Context.
	 */
	public static final int TITLE_TYPE_NEWPRODUCTMAIN = 40; //新的理财产品下
	
	
	/**
	 * A type with no matching case falls through the switch, which has no default, so the bar is
	 * left as it was and no error is raised. Example: type 21 runs setTitleWithTypeMore, which
	 * changes the bar only if c implements TitleMore. gtb must be non-null whenever the chosen
	 * setter's check passes, because every setter dereferences it without a null check.
	 */
	public static void setTitle(GTitleBar gtb,int type,Context c){
		
		switch(type){			
		case TITLE_TYPE_X:
			setTitleWithTypeX(gtb, c);
			break;
		case TITLE_TYPE_PRODUCTMAIN:
			setTitleWithTypeProductMain(gtb, c);
			break;
		case TITLE_TYPE_NEWPRODUCTMAIN:
			setTitleWithTypeNewProductMain(gtb, c);
			break;
		case TITLE_TYPE_PRODUCTCOMPAREMAIN:
			setTitleWithTypeProductCompareMain(gtb, c);
			break;
		case TITLE_TYPE_PRODUCTRECOMMAND:
			setTitleWithTypeProductRecommand(gtb, c);
			break;
		case TITLE_TYPE_PRODUCTCOMPARE:
			setTitleWithTypeProductCompare(gtb, c);
			break;
		case TITLE_TYPE_SEVERLIST:
			setTitleWithSeverList(gtb, c);
			break;
		case TITLE_TYEE_MYACCOUNT:
			setTitleWithTypeMyaccount(gtb, c);
			break;
		case TITLE_TYPE_MORE:
			setTitleWithTypeMore(gtb, c);
			break;
		case TITLE_TYPE_LOGIN:
			setTitleWithTypeLogin(gtb, c);
			break;
		case TITLE_TYEE_FEEDBACK:
			setTitleWithTypeFeedback(gtb, c);
			break;
		case TITLE_TYEE_ABOUT:
			setTitleWithTypeAbout(gtb, c);
			break;
		case TITLE_TYPE_MODIFYPSW:
			setTitleWithTypeModifyPassword(gtb, c);
			break;
		case TITLE_TYEE_ACCOUNTMANAGER:
			setTitleWithTypeAccountManager(gtb, c);
			break;
		case TITLE_TYEE_PROFITCALCMORE:
			setTitleWithTypeProfitCalcMore(gtb, c);
			break;
		case TITLE_TYEE_PURCHASEANDACCOUNT:
			setTitleWithTypePurchaseAndAccount(gtb, c);
			break;
		case TITLE_TYEE_BUYBACK:
			setTitleWithTypeBuyBack(gtb, c);
			break;
		case TITLE_TYEE_SINAWEIBOSHARE:
			setTitleWithTypeSinaWeiboShare(gtb, c);
			break;
		case TITLE_TYEE_TXWEIBOSHARE:
			setTitleWithTypeTXWeiboShare(gtb, c);
			break;
		case TITLE_TYEE_SINAWEIBOBIND:
			setTitleWithTypeSinaWeiboBind(gtb, c);
			break;
		case TITLE_TYEE_TXWEIBOBIND:
			setTitleWithTypeTXWeiboBind(gtb, c);
			break;
		case TITLE_TYPE_ABOUTANDFEEDBACK:
			setTitleWithTypeTitleFeedbackAndAbout(gtb, c);
			break;
		case TITLE_TYPE_WEIBOMANAGE:
			setTitleWithTypeWeiboManage(gtb, c);
			break;
		case TITLE_TYPE_MANAGEPRODUCT:
			setTitleWithTypeManageProduct(gtb, c);
			break;
		case TITLE_TYPE_GUBAPROJLIST:
			setTitleWithTypeGubaProjList(gtb, c);
			break;
		case TITLE_TYPE_GUBAPROJARTICLE:
			setTitleWithTypeGubaProArtcle(gtb, c);
			break;
		}
	}
	
	
	
	/**
	 * Product-choosing layout with both buttons visible. No button text or background is set here,
	 * so the buttons keep what they already show; only the title gets the searchbutton background
	 * and a click listener.
	 */
	private static void setTitleWithTypeX(GTitleBar gtb, Context c){
		
		if( c instanceof ProductChoseable){	
			final ProductChoseable p = (ProductChoseable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			// The manager is built from the Context's product list and stays reachable through the
			// title listener that holds it. The same Context is then registered with the manager
			// as its list item listener, so the Context receives both the button callbacks and the
			// list callbacks.
			final ScoreButtonPopManager sPM = new ScoreButtonPopManager(c,p.getProductList());
			// The listener is given the title view as its anchor. On every click it passes that
			// stored view, not the view that was clicked, to OnBaseButtonClick.
			gtb.setTitleNameListener(new TypeXTitleNameClickListnener(sPM,tvTitle));
			tvTitle.setBackgroundResource(R.drawable.searchbutton);
			sPM.setOnListItemClickListener(p);
			
			// The anonymous listeners capture the final local p, so every click calls back into
			// the same Context instance that set up the bar.
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
				}
			});
		}
	}	
	
	
	
	/**
	 * Same wiring as type X, but the left button is hidden. The buttons get fixed backgrounds, the
	 * right one uses mainrefresh, and the title starts as the first product name.
	 */
	private static void setTitleWithTypeProductMain(GTitleBar gtb, Context c){
		
		if( c instanceof ProductChoseable){	
			final ProductChoseable p = (ProductChoseable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			// INVISIBLE keeps the button's layout space, but the button is not drawn and takes no
			// touches. Its background, text and listener are still set below.
			leftButton.setVisibility(View.INVISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			final ScoreButtonPopManager sPM = new ScoreButtonPopManager(c,p.getProductList());
			gtb.setTitleNameListener(new TypeXTitleNameClickListnener(sPM,tvTitle));
			tvTitle.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			rigthButton.setBackgroundResource(R.drawable.mainrefresh);
			leftButton.setText("对比");
			// Precondition: getProductList() must return a non-null array with at least one entry.
			// An empty array throws ArrayIndexOutOfBoundsException here, after the title listener
			// is set but before the list item and button listeners are wired. Example: for the
			// list {A, B} the title reads A. The list is fetched a second time here instead of
			// being taken from the manager.
			tvTitle.setText(p.getProductList()[0]);
			sPM.setOnListItemClickListener(p);
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
				}
			});
		}
	}	
	
	/**
	 * Requires TitleProductMain instead of ProductChoseable. Both buttons get the
	 * titlebar_rightbutton background; the left one is hidden but labelled 对比 and wired, and the
	 * right one reads 高级筛选. No title click listener is set by this method.
	 */
	private static void setTitleWithTypeNewProductMain(GTitleBar gtb, Context c){
		if( c instanceof TitleProductMain){	
			final TitleProductMain p = (TitleProductMain)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.INVISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			leftButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setText("对比");
			tvTitle.setText("产品大全");
			rigthButton.setText("高级筛选");
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
				}
			});
		}
	}
	
	
	
	/**
	 * Both buttons are visible: the left one reads 返回 and the right one reads 开始对比. Only the right
	 * button gets the titlebar_rightbutton background, so the left keeps whatever background it
	 * already has.
	 */
	private static void setTitleWithTypeProductCompareMain(GTitleBar gtb, Context c){
		if( c instanceof ProductCompareMain){	
			final ProductCompareMain p = (ProductCompareMain)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setText("返回");
			rigthButton.setText("开始对比");
			tvTitle.setText("添加对比产品");
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
				}
			});
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
		}
	}

	/**
	 * Both buttons are hidden. The left one is still enabled, styled, labelled 对比 and wired to
	 * ProductRecommandable, so only its visibility would need to change for it to respond. The
	 * right button gets no listener here.
	 */
	private static void setTitleWithTypeProductRecommand(GTitleBar gtb, Context c){
		if( c instanceof ProductRecommandable){	
			final ProductRecommandable p = (ProductRecommandable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.INVISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.INVISIBLE);
			gtb.setLogoInVisible();
			
			
			
			leftButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setText("对比");
			tvTitle.setText("产品推荐");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
		}
	}
	/**
	 * The Sina share and Tencent share layouts are identical except for the title text. Both
	 * require WeiboShareable and forward the 返回 and 分享 clicks to it.
	 */
	private static void setTitleWithTypeSinaWeiboShare(GTitleBar gtb, Context c){
		if( c instanceof WeiboShareable){	
			final WeiboShareable p = (WeiboShareable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setText("返回");
			rigthButton.setText("分享");
			tvTitle.setText("新浪微博分享");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
					
				}
			});
		}
	}
	/**
	 * Same as setTitleWithTypeSinaWeiboShare, with the Tencent share title.
	 */
	private static void setTitleWithTypeTXWeiboShare(GTitleBar gtb, Context c){
		if( c instanceof WeiboShareable){	
			final WeiboShareable p = (WeiboShareable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setText("返回");
			rigthButton.setText("分享");
			tvTitle.setText("腾讯微博分享");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
					
				}
			});
		}
	}
	/**
	 * Bind layout: only a left 关闭 button is shown and wired to WeiboBindable. The right button is
	 * hidden, and this method gives it no text, background or listener.
	 */
	private static void setTitleWithTypeTXWeiboBind(GTitleBar gtb, Context c){
		if( c instanceof WeiboBindable){	
			final WeiboBindable p = (WeiboBindable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.INVISIBLE);
			gtb.setLogoInVisible();
			
			
			
			
			leftButton.setText("关闭");
			tvTitle.setText("绑定腾讯微博");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			
		}
	}
	/**
	 * Same as setTitleWithTypeTXWeiboBind, with the Sina bind title.
	 */
	private static void setTitleWithTypeSinaWeiboBind(GTitleBar gtb, Context c){
		if( c instanceof WeiboBindable){	
			final WeiboBindable p = (WeiboBindable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setEnabled(true);
			rigthButton.setVisibility(View.INVISIBLE);
			gtb.setLogoInVisible();
			
			
			
			
			leftButton.setText("关闭");
			tvTitle.setText("绑定新浪微博");
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			
		}
	}
	/**
	 * The right button uses the home drawable and gets no text here. Both buttons forward to
	 * ProductCompareable, and the left one reads 返回.
	 */
	private static void setTitleWithTypeProductCompare(GTitleBar gtb, Context c){
		if( c instanceof ProductCompareable){	
			final ProductCompareable p = (ProductCompareable)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setClickable(false);
			rigthButton.setVisibility(View.VISIBLE);
			gtb.setLogoInVisible();
			
			
			
			rigthButton.setBackgroundResource(R.drawable.home);
			leftButton.setText("返回");
			tvTitle.setText("产品对比");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
					
				}
			});
		}
	}
	
	/**
	 * Project list layout: the left button reads 返回 and the right reads 刷新 on the mainrefresh
	 * background. Both forward to GubaProjList.
	 */
	private static void setTitleWithTypeGubaProjList(GTitleBar gtb, Context c){
		if( c instanceof GubaProjList){	
			final GubaProjList p = (GubaProjList)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(R.drawable.mainrefresh);
			gtb.setLogoInVisible();
			
			
			leftButton.setText("返回");
			rigthButton.setText("刷新");
			tvTitle.setText("理财吧");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onRightButtonClick();
					
				}
			});
		}
	}
	/**
	 * Comment list layout: the right button is made visible with the mainrefresh background, but
	 * only the left 返回 button is wired here, to ProjArticleTitle.
	 */
	private static void setTitleWithTypeGubaProArtcle(GTitleBar gtb, Context c){
		if( c instanceof ProjArticleTitle){	
			final ProjArticleTitle p = (ProjArticleTitle)c;
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(R.drawable.mainrefresh);
			gtb.setLogoInVisible();
			
			
			leftButton.setText("返回");
			tvTitle.setText("产品评论");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.onLeftButtonClick();
					
				}
			});
		}
	}
	
	//我的账户
	private static void setTitleWithTypeMyaccount(GTitleBar gtb, Context c){
		// From here on, the setters cast c again inside each listener instead of capturing a typed
		// local. The cast cannot fail, because c is not reassigned after this instanceof check.
		// The left button is hidden but labelled 对比 and wired; the right button reads 编辑.
		if( c instanceof TitleMyAccount){	
			
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.INVISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			gtb.setLogoInVisible();
			
			leftButton.setText("对比");
			tvTitle.setText("我的账户");
			rigthButton.setText("编辑");
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleMyAccount)c).onLeftButtonClick();
				}
			});
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleMyAccount)c).onRightButtonClick();
				}
			});
		}
	}

	
	//更多
	private static void setTitleWithTypeMore(GTitleBar gtb, Context c){
		// Both buttons are hidden. The right one is still styled, labelled 评论我 and wired to
		// TitleMore. The left gets no text or listener in this method.
		if( c instanceof TitleMore){	
			
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			
			leftButton.setVisibility(View.INVISIBLE);
			rigthButton.setVisibility(View.INVISIBLE);
			gtb.setLogoInVisible();
			
			
			tvTitle.setText("更多");
			rigthButton.setText("评论我");
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleMore)c).onRightButtonClick();
				}
			});
			
		}
	}
	
	/**
	 * 账户下管理产品
	 */
	private static void setTitleWithTypeManageProduct(GTitleBar gtb, Context c){
		// Both buttons are visible: 返回 on the left and 完成 on the right, each forwarding to
		// TitleManageProduct. The title text is set to an empty string rather than left as it was.
		if( c instanceof TitleManageProduct){	
			
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			gtb.setLogoInVisible();
	

			leftButton.setText("返回");
			rigthButton.setText("完成");
			tvTitle.setText("");
		
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleManageProduct)c).onLeftButtonClick();
					
				}
			});
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleManageProduct)c).onRightButtonClick();
						
					}
			});
		}
	}

	
	/**
	 * Checks TitleBack, the same interface as setTitleWithTypeTitleFeedbackAndAbout below. The
	 * right button is styled but hidden, and only the left 返回 button is wired.
	 */
	private static void setTitleWithTypeWeiboManage(GTitleBar gtb, Context c){
		if( c instanceof TitleBack){	
			
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.INVISIBLE);
			gtb.setLogoInVisible();
			
			
			tvTitle.setText("分享账号管理");
			leftButton.setText("返回");
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleBack)c).onLeftButtonClick();
				}
			});
}
	}
	/**
	 * Same shape as setTitleWithTypeWeiboManage, with the help-and-feedback title. It also
	 * requires only TitleBack.
	 */
	private static void setTitleWithTypeTitleFeedbackAndAbout(GTitleBar gtb, Context c){
		if( c instanceof TitleBack){	
			
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			leftButton.setVisibility(View.VISIBLE);
			rigthButton.setVisibility(View.INVISIBLE);
			gtb.setLogoInVisible();
			
			
			tvTitle.setText("帮助与反馈");
			leftButton.setText("返回");
			leftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleBack)c).onLeftButtonClick();
				}
			});
}
	}
	
	//帐户登录           
	 private static void setTitleWithTypeLogin(GTitleBar gtb, Context c){
			// Both buttons are visible: the left reads 返回 and the right reads 忘记密码, each
			// forwarding to TitleLogin. The right background is set after the texts, which changes
			// nothing, since each call sets a different property.
			if( c instanceof TitleLogin){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.VISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("账户登录");
				rigthButton.setText("忘记密码");
				rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleLogin)c).onLeftButtonClick();
					}
				});
				rigthButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleLogin)c).onRightButtonClick();
					}
				});
			
			}
		}

	 /**
	  * Back-only layout: the left 返回 button is wired to the screen's interface and the right
	  * button is hidden with no listener set. The setters from here through
	  * setTitleWithTypeBuyBack differ only in the interface they check and the title text.
	  */
	 private static void setTitleWithTypeFeedback(GTitleBar gtb, Context c){
			if( c instanceof TitleFeedBack){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("意见反馈");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleFeedBack)c).onLeftButtonClick();
					}
				});
			
			}
		}

	 private static void setTitleWithTypeAbout(GTitleBar gtb, Context c){
			// Back-only layout for TitleAbout, titled 关于我们.
			if( c instanceof TitleAbout){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("关于我们");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleAbout)c).onLeftButtonClick();
					}
				});
			
			}
		}


	 private static void setTitleWithTypeModifyPassword(GTitleBar gtb, Context c){
			// Back-only layout for TitleModifyPassword, titled 修改密码.
			if( c instanceof TitleModifyPassword){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("修改密码");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleModifyPassword)c).onLeftButtonClick();
					}
				});
			
			}
		}


	 private static void setTitleWithTypeAccountManager(GTitleBar gtb, Context c){
			// Back-only layout for TitleAccountMananger, titled 账户管理.
			if( c instanceof TitleAccountMananger){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("账户管理");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleAccountMananger)c).onLeftButtonClick();
					}
				});
			
			}
		}

	
	 private static void setTitleWithTypeProfitCalcMore(GTitleBar gtb, Context c){
			// Back-only layout for TitleProfitCalcMore, titled 收益计算.
			if( c instanceof TitleProfitCalcMore){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("收益计算");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleProfitCalcMore)c).onLeftButtonClick();
					}
				});
			
			}
		}	 
	
	 private static void setTitleWithTypePurchaseAndAccount(GTitleBar gtb, Context c){
			// Back-only layout for TitlePurchaseAndAccount, titled 购买记账.
			if( c instanceof TitlePurchaseAndAccount){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("购买记账");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitlePurchaseAndAccount)c).onLeftButtonClick();
					}
				});
			
			}
		}	
	
	 private static void setTitleWithTypeBuyBack(GTitleBar gtb, Context c){
			// Back-only layout for TitleBuyBack, titled 购买赎回.
			if( c instanceof TitleBuyBack){	
				
				final TextView tvTitle = gtb.getTitleNameView();
				final TextView leftButton = gtb.getLeftButton();
				final TextView rigthButton = gtb.getRightButton();
				
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.INVISIBLE);
				gtb.setLogoInVisible();
				
				
			    leftButton.setText("返回");
				tvTitle.setText("购买赎回");
				leftButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TitleBuyBack)c).onLeftButtonClick();
					}
				});
			
			}
		}
	
	/**
	 * Mirror of the back-only layout: the left button is hidden and the right 测速 button, on the
	 * titlebar_rightbutton background, is wired to TitleSeverList.
	 */
	private static void setTitleWithSeverList(GTitleBar gtb, Context c){
		if( c instanceof TitleSeverList){	
			
			final TextView tvTitle = gtb.getTitleNameView();
			final TextView leftButton = gtb.getLeftButton();
			final TextView rigthButton = gtb.getRightButton();
			
			leftButton.setVisibility(View.INVISIBLE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(R.drawable.titlebar_rightbutton);
			gtb.setLogoInVisible();
			
			
			rigthButton.setText("测速");
			tvTitle.setText("服务器列表");
			rigthButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TitleSeverList)c).onRightButtonClick();
				}
			});
		}
	}
	
	
	
	
	
	/**
	 * Static nested class, so it holds no reference to an enclosing instance. It keeps the manager
	 * and the anchor view for as long as the listener itself is held.
	 */
	private static class TypeXTitleNameClickListnener implements View.OnClickListener{

		/**
		 * Both fields are assigned once, in the constructor, and are only read afterwards, in
		 * onClick.
		 */
		ScoreButtonManager sPM;
		View parent;
		public TypeXTitleNameClickListnener(ScoreButtonManager sPM,View parent) {
			super();
			this.sPM = sPM;
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {
			// Passes the stored title view instead of v, so the manager always receives the view
			// given at construction, whichever view the listener is attached to.
			sPM.OnBaseButtonClick(parent);
		}
		
	};
}
