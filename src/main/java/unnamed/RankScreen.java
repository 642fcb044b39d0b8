/*
 * Drives the ranking list, score upload, payment and message screens over one NetClient, drawing
 * them each frame through GameScreen3 and reacting to its last command and scroll key.
 * handleCommand and the show methods start a flow, onNetResult stores the network answers as text
 * and state in fields, and the paint methods read those fields on later frames, so state changes
 * between frames rather than inside one call. The left (-6) and right (-7) soft keys are tested on
 * every page, and the wrapped lines and scrollTop are shared by all text pages.
 */
package unnamed;

import sdk.net.client.NetClient;
import sdk.net.client.NetListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class RankScreen implements NetListener{

	/**
	 * Created once in the constructor with this object as its listener; it carries the ranking
	 * request, the score upload and the community page.
	 */
	private NetClient netClient = null;
	private GameCallbacks callbacks = null;
	private String netParam;
	/**
	 * Rows of the current text page; on the ranking list each element is one whole entry drawn as
	 * two rows, so row counts there are lines.length<<1.
	 */
	private String[] lines = null;
	/**
	 * First visible row, reset to 0 whenever new text is set.
	 */
	private int scrollTop = 0;
	/**
	 * Upload step read by paintState 60001: 0 intro, 1 uploading, 2 failure page with retry, 3
	 * result page.
	 */
	private int stage = 0;
	private int scoreValue = 0;
	/**
	 * Where back leaves the ranking list: 0 goes to the menu and resumes music, 1 goes to the
	 * game.
	 */
	private int returnTarget = 0;
	/**
	 * Ranking step read by paintState 60000: 1 loading and polling, 2 entry list, 3 plain text.
	 */
	private int submitState = 0;
	/**
	 * Highlighted payment option, 0 or 1; being static, it is kept across instances.
	 */
	private static int payType = 0;
	private String message = "";
	/**
	 * Per-line layout of message from measureLines; null until a popup result arrives, and
	 * paintMessage reads it only while isSubmit is set.
	 */
	private byte[] submitInfo;
	public boolean isSubmit = false;
	/**
	 * Payment step read by paintDetail, which handles only 0, 1 and 3.
	 */
	private int payState = 0;
	public static boolean isSubmitScore = false;
	
	/**
	 * NetClient gets the fixed soft-key codes -6 and -7, the same codes the paint methods test in
	 * GameScreen3.command.
	 */
	public RankScreen(MIDlet midlet, Display display, Displayable back, int leftKey, int rightKey, int width, int height, int param1, int param2, GameCallbacks callbacks){
		this.netParam ="";
		
		netClient = new NetClient(midlet, display, back, -6, -7, width, height, this, 20, 64, this.netParam);

		this.callbacks = callbacks;
		
	}
	
	/**
	 * Wraps 20 pixels inside the given width and also breaks at '\n'; callers pass screenWidth-10,
	 * so on a 240-pixel screen lines are at most 210 pixels wide.
	 */
	private void formatText(String text, int width){
		this.lines = TextUtil.wrapText(text, '\n', width-20);
	}
	
	/**
	 * Draws lines as 20-pixel rows from y 55 and scrolls one row per key press; j is the number of
	 * rows that fit, e.g. height 185 shows 9. Down keys advance only while rows remain below the
	 * window, up keys only while scrollTop is above 0.
	 */
	private void virtualScroll(int textX,int top,int barX,int height, int anchor, int textColor, int shadowColor){
		int j = height/20;
		switch(GameScreen3.scrollKey){
		case -2:
		case 56:
			if(this.scrollTop+j < this.lines.length){
				this.scrollTop = GameScreen3.wrapIncrement(this.scrollTop, this.lines.length, false);
			}
			break;
		case -1:
		case 50:
			if(this.scrollTop > 0){
				this.scrollTop = GameScreen3.wrapDecrement(this.scrollTop, this.lines.length, false);
			}
			break;
		default:
			break;
		}
		int l1 = 55;
		// scroll bar, only when the text does not fit
		if(j<this.lines.length){
			GameScreen3.screenGraphics.setColor(9546);
			GameScreen3.screenGraphics.drawRect(barX+3, 55, 2	, height);
			GameScreen3.screenGraphics.setColor(745597);
			GameScreen3.screenGraphics.fillRect(barX+3+1, 55, 1	, height);
			GameScreen3.screenGraphics.setColor(4848122);
			// The thumb is proportional: 30 lines, 10 visible, height 200 gives a thumb 66 pixels
			// tall, moving 6 pixels per line.
			GameScreen3.screenGraphics.fillRect(barX+3+1, 55+this.scrollTop*height/this.lines.length, 1, j*height/this.lines.length);
		}
		GameScreen3.screenGraphics.setColor(16777215);
		// Stops at whichever comes first, the window end or the last line.
		for(int row = this.scrollTop; (row < this.scrollTop + j) && (row < this.lines.length);row++){
			GameScreen3.drawTextWithShadow(this.lines[row], textX, l1, 17, textColor, shadowColor);
			l1 += 20;
		}
	}
	
	/**
	 * Stages 0, 2 and 3 show text pages, so their text is rewrapped; stage 1 draws a fixed label,
	 * returns early and leaves lines as they were, ignoring its text argument.
	 */
	private void setSubmitStage(int stage, String text){
		this.stage = stage;
		scrollTop = 0;
		switch(stage){
		case 0:
		case 2:
		case 3:
			this.formatText(text, GameScreen3.screenWidth-10);
			break;
		case 1:
			return;
		default:
			break;
		}
	}
// 查询积分回调
	private void setRankData(int state, String text){
		// Case 2 stores one entry per "|#|" piece. submitState is set only after lines are ready,
		// so paintState never sees the new state with the old lines; new lines start at the top.
		scrollTop = 0;
		switch(state){
		case 2:
			this.lines = TextUtil.split(text,"|#|");
			break;
		case 3:
			this.formatText(text, GameScreen3.screenWidth-10);
			break;
		default:
			break;
		}
		submitState= state;
	}
	
	/**
	 * Payment choice page: each frame draws both options with a 28-pixel bar behind the
	 * highlighted one, at height/2-28 for option 0 and height/2 for option 1 (92 and 120 on a
	 * 240-pixel screen).
	 */
	public final void paint(Graphics Obj5)
	{
		this.callbacks.prepareFrame();
		// 支付页面
		int width = GameScreen3.screenWidth;
		int height = GameScreen3.screenHeight;
		Obj5.setColor(255);
		Obj5.fillRect(0,payType==0?height/2-5-18-5:height/2, width, 28);
		Obj5.setColor(16777215);
		GameScreen3.drawTextWithShadow("短信支付", width>>1, height/2-5-18, 17, 16777215, 16777215);
		GameScreen3.drawTextWithShadow("Q币支付", width>>1, height/2+5, 17, 16777215, 16777215);
		this.callbacks.setLeftSoftKey("确定", 16777215);
		this.callbacks.setRightSoftKey("返回", 16777215);
		// Any direction key flips between the two options; confirm on option 1 sets payState 1 and
		// its text before handing the choice to startPayment, and back closes the page.
		switch(GameScreen3.command){
		case -7:
			this.callbacks.closePayment();
			break;
		case -6:
			if(payType==1)
				this.setSubmitState(1, "正在支付...");
			this.callbacks.startPayment(payType);
			return;
		case -4:
		case -3:
		case -2:
		case -1:
		case 50:
		case 52:
		case 54:
		case 56:
			payType=payType==0?1:0;
			return;
		default:
			break;
		}
	}
	
	/**
	 * Back clears the pending message before the isSubmit check, so the popup disappears on that
	 * same frame. Lines are centred vertically in 20-pixel rows, e.g. 3 lines on a 240-pixel
	 * screen start at (240-58)/2 = 91.
	 */
	public final void paintMessage(Graphics g)
	{
		if(GameScreen3.command==-7){
			this.submitInfo = null;
			this.isSubmit = false;
			System.out.println("222222222222222222");
		}
		if(this.isSubmit ==false) return;
		this.callbacks.prepareFrame();
		g.setColor(16777215);
		if(this.message.length()>0){
			int nTop;
			// submitInfo[0] is the line count, the following entries are line lengths
			nTop = (GameScreen3.screenHeight - (this.submitInfo[0]*20-2))/2;
			if(this.submitInfo[0]==1)
			{
				GameScreen3.drawTextWithShadow(this.message, GameScreen3.screenWidth>>1, nTop, 17, 16777215, 16777215);
				return;
			}
			else
			{
				// Line i starts after the lengths in submitInfo[1..i] and spans submitInfo[i+1]
				// characters; the last line runs to the end of message, and end is clamped so
				// substring never passes it. E.g. lengths 5, 4, 6 on a 15-character message give
				// 0-5, 5-9 and 9-15.
				int begin=0,end=0;
				for(int index = 0; index < this.submitInfo[0]; index++ )
				{
					if(index==0)
						begin=0;
					else
						begin+=submitInfo[index];
					if(index+1>=this.submitInfo[0])
						end=this.message.length();
					else
						end = begin +this.submitInfo[index+1];
					if(end>=this.message.length())
						end=this.message.length();
					GameScreen3.drawTextWithShadow(this.message.substring(begin,end), GameScreen3.screenWidth>>1, nTop+index*20, 17, 16777215, 16777215);
				}
			}
		}
	}
	
	/**
	 * Shared by the payment choice and paintDetail: updates the payment step and rewraps the page
	 * text.
	 */
	public final void setSubmitState(int Int8, String Str1){
		payState = Int8;
		formatText(Str1,GameScreen3.screenWidth - 10);
	}

	/**
	 * Each payment step draws the current lines, then moves on for the next frame: 0 goes to 1, 1
	 * goes to 3 with the failure text, and 3 waits for back, so the text shown trails payState by
	 * one frame.
	 */
	public final void paintDetail(Graphics Obj5)
	{
		this.callbacks.prepareFrame();
		Obj5.setColor(16711680);
		GameScreen3.drawTextWithShadow("Q币支付", GameScreen3.screenWidth>>1, 16, 17, 16777215, 16777215);
		Obj5.setColor(16777215);
		Obj5.drawLine(0, 50,GameScreen3.screenWidth,50);
		
		Obj5.setColor(16777215);
		switch(payState)
		{
		case 0:
			virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55,17, 16777215, 16777215);
			setSubmitState(1, "Q币支付中...");
			return;
		case 1:
			virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55,17, 16777215, 16777215);
			setSubmitState(3, "Q币支付失败。");
			return;
		case 3:
			virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55,17, 16777215, 16777215);
			this.callbacks.setRightSoftKey("返回", 16777215);
			switch(GameScreen3.command){
			case -7:
				this.callbacks.closePayment();
				return;
			default:
				return;
			}
		default:
			break;
		}
	}
	
	
	public final void setButtonsVisible(boolean visible){
		callbacks.setRunning(visible);
	}
	
	/**
	 * Int1 identifies the request and Obj1 picks one of two branches for it. Ids 1 and 6 on the
	 * true branch open the message popup; id 2 on either branch shows its text as upload stage 3;
	 * id 3 shows a text page or, on the false branch, parses the ranking list; id 4 shows the
	 * failure text or reports the payment as done.
	 */
	public final void onNetResult(int Int1, boolean Obj1, String Str2)
	{
		if(Obj1){
			switch(Int1)
			{
			case 1:
			case 6:
				this.message = Str2;
				this.submitInfo = TextUtil.measureLines(this.message, GameScreen3.screenWidth-10,6);
				this.isSubmit = true;
				return;
			case 2:
				setSubmitStage(3,Str2);
				break;
			case 3:
				setRankData(3 ,Str2);
				return;
			case 4:
				setSubmitState(3, "Q币支付失败：" + Str2);
				return;
			default:
				break;
			}
			return;
		}
		switch(Int1){
			case 2:
				setSubmitStage(3,Str2);
				break;
			case 3:
				// A null answer or the literal text "null" means no entries and shows the no-data
				// text instead of the list.
				if(Str2!=null&&!Str2.equals("null"))
				{
					setRankData(2,Str2);
					return;
				}
				this.setRankData(3, "无排行榜数据");
				return;
			case 4:
				this.callbacks.onPaymentDone();
				return;
			default:
				break;
		}

	}
	/**
	 * 60000 enters the loading step before sending, so paintState polls the client from the next
	 * frame, and setRankData(1, "") keeps the old lines; 60001 restarts the upload flow at its
	 * intro page with the stored score.
	 */
	public final void handleCommand(int command) {
		switch(command){
		case 60000:
			this.setRankData(1, "");
			this.netClient.requestRanking();
			return;
		case 60001:
			// 提交积分
			this.setSubmitStage(0, "当前积分为：" + this.scoreValue + "\n\n想做PK榜上的英雄吗？想要赢取挑战大奖吗？\n每过一关都能将自己的最佳成绩，免费上传QQ游戏中心挑战手游PK台，只需手指轻动即可将自己的成绩上传至服务器与人火拼，赶快来验证你的实力吧！");
			isSubmitScore = true;
			break;
		default:
			break;
		}
	}
	
	/**
	 * state is the screen id given to callbacks.showScreen by showBundle (60000) or showUpload
	 * (60001); any other value draws nothing. Music is stopped on every frame of both screens.
	 */
	public final void paintState(int state,Graphics g){
	    switch(state)
	    {
	    	case 60000:
	    		GameScreen.stopMusic();
	    		this.callbacks.prepareFrame();
	    		g.setColor(16711680);
	    		GameScreen3.drawTextWithShadow("积分排行榜", GameScreen3.screenWidth>>1, 16, 17, 16777215, 16777215);
	    		g.setColor(16777215);
	    		g.drawLine(0, 50,GameScreen3.screenWidth,50);
	    		g.setColor(16777215);
	    		
	    		switch(this.submitState)
		    	{
		    		case 1:
		    			GameScreen3.drawTextWithShadow("正在获取积分...",GameScreen3.screenWidth >> 1, 55, 17, 16777215, 16777215);
		    			// The request advances only while this page is painted, one update per
		    			// frame.
		    			this.netClient.update();
		    			break;
		    		case 2 /*渲染榜单*/:
		    		{
		    			if(this.lines.length<=0){
		    				GameScreen3.drawTextWithShadow("无积分数据",GameScreen3.screenWidth >> 1, 55, 17, 16777215, 16777215);
		    				break;
		    			}
		    			int barX = GameScreen3.screenWidth-10;
		    			// The header row at y 55 takes one row, so entries start at 75; e.g.
		    			// screen height 320 gives listHeight 232 and 10 visible rows.
		    			int listHeight = GameScreen3.screenHeight-55-18-15;
		    			// every entry takes two rows: rank and score, then the QQ number
		    			int visibleRows = listHeight/20-1;
		    			switch(GameScreen3.scrollKey){
		    				case -2:
		    				case 56:
		    					// Limits count two rows per entry.
		    					if(this.scrollTop+visibleRows < this.lines.length<<1){
		    						this.scrollTop = GameScreen3.wrapIncrement(this.scrollTop, this.lines.length<<1, false);
		    					}
		    					break;
		    				case -1:
		    				case 50:
		    					if(this.scrollTop > 0){
		    						this.scrollTop = GameScreen3.wrapDecrement(this.scrollTop, this.lines.length<<1, false);
		    					}
		    					break;
		    				default:
		    					break;
		    			}
		    			int rowY = 75;
		    			int barHeight = listHeight-20;
		    			if(visibleRows < this.lines.length<<1){
		    				GameScreen3.screenGraphics.setColor(9546);
		    				GameScreen3.screenGraphics.drawRect(barX, 75, 2, barHeight);
		    				GameScreen3.screenGraphics.setColor(745597);
		    				GameScreen3.screenGraphics.fillRect(barX+1, 75, 1, barHeight);
		    				GameScreen3.screenGraphics.setColor(4848122);
		    				GameScreen3.screenGraphics.fillRect(barX+1, 75+this.scrollTop*barHeight/(this.lines.length<<1), 1, visibleRows*barHeight/(this.lines.length<<1));
		    			}
		    			GameScreen3.screenGraphics.setColor(16777215);
		    			// Column positions are fixed for known widths; any other width puts the
		    			// score column midway between x 40 and the right edge, e.g. 360 gives 200.
		    			int rankX = GameScreen3.screenWidth==128?15:20;
		    			int scoreX = GameScreen3.screenWidth==240?120
		    					:GameScreen3.screenWidth==176?100:GameScreen3.screenWidth==208?110:GameScreen3.screenWidth==128?64:(GameScreen3.screenWidth-40)/2+40;
		    			GameScreen3.drawTextWithShadow("排名", rankX, 55, 17, 16777215, 16777215);
		    			GameScreen3.drawTextWithShadow("分数", scoreX, 55, 17, 16777215, 16777215);
		    			for(int row = this.scrollTop; row < this.scrollTop+visibleRows && row < this.lines.length<<1; row++){
		    				// Even rows show the rank and the text before '|', odd rows the text
		    				// after it: entry 0 "1200|777" gives row 0 "1" and "1200", row 1 the
		    				// prefix and "777". With no '|', sep is -1, so the even row shows "n."
		    				// and the whole entry left-aligned and the odd row the whole entry
		    				// again.
		    				int sep = this.lines[row/2].indexOf("|");
		    				if(row%2==0){
		    					if(sep<=0){
		    						GameScreen3.drawTextWithShadow((row/2+1) + "." + this.lines[row/2].substring(0, this.lines[row/2].length()),
		    								10, rowY, 20, 16777215, 16777215);
		    					}else{
		    						GameScreen3.drawTextWithShadow("" + (row/2+1), rankX, rowY, 17, 16777215, 16777215);
		    						GameScreen3.drawTextWithShadow(this.lines[row/2].substring(0, sep), scoreX, rowY, 17, 16777215, 16777215);
		    					}
		    				}else{
		    					GameScreen3.drawTextWithShadow("QQ:" + this.lines[row/2].substring(sep+1, this.lines[row/2].length()),
		    							rankX, rowY, 20, 16777215, 16777215);
		    				}
		    				rowY += 20;
		    			}
		    			break;
		    		}
		    		case 3:
		    			this.virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55,17, 16777215, 16777215);
		    			break;
		    		default:
		    			break;
		    	}
	    		// Soft keys act only once loading is over. Back with returnTarget 0 goes to the
	    		// menu and restarts the music stopped above; returnTarget 1 goes to the game.
	    		if(this.submitState > 1){
	    			this.callbacks.setLeftSoftKey("QQ社区", 16777215);
	    			this.callbacks.setRightSoftKey("返回", 16777215);
	    			switch(GameScreen3.command){
	    				case -7:
	    					if(this.returnTarget==0){
	    						this.callbacks.returnToMenu();
	    						GameScreen.resumeMusic();
	    						return;
	    					}
	    					if(this.returnTarget==1)
	    						this.callbacks.returnToGame();
	    					break;
	    				case -6:
	    					this.netClient.openCommunity();
	    					return;
	    				default:
	    					break;
	    			}
	    		}
	    		return;
	    	case 60001:
	    		GameScreen.stopMusic();
	    		this.callbacks.prepareFrame();
	    		g.setColor(16777215);
	    		GameScreen3.drawTextWithShadow("上传积分", GameScreen3.screenWidth>>1, 16, 17, 16777215, 16777215);
	    		g.setColor(16777215);
	    		g.drawLine(0, 50,GameScreen3.screenWidth,50);
	    		g.setColor(16777215);
	    		
	    		switch(this.stage)
		    	{
		    		case 0:
		    			// The intro page is 24 pixels shorter than the other text pages.
		    			this.virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55-24,17, 16777215, 16777215);
		    			this.callbacks.setLeftSoftKey("上传", 16777215);
		    			this.callbacks.setRightSoftKey("取消", 16777215);
		    			switch(GameScreen3.command){
		    				case -7:
		    					this.callbacks.closeUpload();
		    					break;
		    				case -6:
		    					// The user-info check only adds request 1002; the upload itself is
		    					// sent either way, after entering stage 1.
		    					if(this.netClient.service.getUserInfo()!=null && this.netClient.service.getUserInfo().status==1){
		    						this.netClient.service.requestData(1002);
		    					}
		    					this.setSubmitStage(1, "正在上传...");
		    					this.netClient.submitScore(this.scoreValue, "");
		    					return;
		    				default:
		    					break;
		    			}
		    			return;
		    		case 1:
		    			// Stage 1 lasts one frame: it switches to stage 2 with the failure text,
		    			// and the upload answer (id 2 in onNetResult) later moves the flow to
		    			// stage 3 from whichever stage it is in.
		    			GameScreen3.drawTextWithShadow("正在上传...",GameScreen3.screenWidth >> 1, 55, 17, 16777215, 16777215);
		    			this.setSubmitStage(2, "积分上传失败！");
		    			return;
		    		case 2:
		    			this.virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55,17, 16777215, 16777215);
		    			this.callbacks.setLeftSoftKey("重新上传", 16777215);
		    			this.callbacks.setRightSoftKey("取消上传", 16777215);
		    			switch(GameScreen3.command){
		    				case -7:
		    					this.callbacks.closeUpload();
		    					return;
		    				case -6:
		    					if(this.netClient.service.getUserInfo()!=null && this.netClient.service.getUserInfo().status==1){
		    						this.netClient.service.requestData(1002);
		    					}
		    					// Retry passes empty text, and stage 1 does not rewrap, so the
		    					// failure lines stay in place.
		    					this.setSubmitStage(1, "");
		    					this.netClient.submitScore(this.scoreValue, "");
		    					break;
		    				default:
		    					break;
		    			}
		    			return;
		    		case 3:
		    			this.virtualScroll((GameScreen3.screenWidth >> 1), 55, GameScreen3.screenWidth-10, GameScreen3.screenHeight-55,17, 16777215, 16777215);

		    			this.callbacks.setLeftSoftKey("更多挑战", 16777215);
		    			this.callbacks.setRightSoftKey("返回游戏", 16777215);
		    			switch(GameScreen3.command){
		    				case -7:
		    					this.callbacks.closeUpload();
		    					break;
		    				case -6:
		    					this.netClient.openCommunity();
		    					return;
		    				default:
		    					break;
		    			}
		    			break;
		    		default:
		    			break;
		    	}
	    		break;
	    	default:
	    		break;
	    }
	}
	
	/**
	 * Closes the network client before leaving; Int3 0 returns to the menu, 1 to the game, and any
	 * other value only closes the client and lets the game run again.
	 */
	public final void showPayment(int Int3){
	    	netClient.close();
	    	switch (Int3) {
				case 0:
					callbacks.returnToMenu();
					break;
	    		case 1:
					callbacks.returnToGame();
					break;
	    	}
	    	setButtonsVisible(true);
	}
	
	/**
	 * Sets returnTarget 0, so back on the ranking list always leads to the menu.
	 */
	public final void showBundle(int Int1){
		returnTarget = 0;
		callbacks.showScreen(60000);
		setButtonsVisible(false);
	}
	
	/**
	 * The stored score is shown on the intro page and sent by submitScore.
	 */
	public final void showUpload(int score){
		scoreValue = score;
		callbacks.showScreen(60001);
		setButtonsVisible(false);
	}
	
}
