/*
 * Shows a level tip over the map: open(0) builds a looping title sprite picked by the game's
 * facing and a one-item MenuList holding the tip text, handleKey advances the sprite and closes
 * the panel once item 0 is selected, and paint draws a gradient, the title and the text while the
 * panel is open. handleKey and release need a panel built by open(0).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TipPanel{
	private MapState game;
	
	private MenuList textPanel;
	
	private Sprite titleBar;
	
	public TipPanel(MapState game){
		this.game = game;
	}  
	
	/**
	 * Only mode 0 builds a panel; facings 0 to 2 get their own title sprite and any other value
	 * the fourth. The tip wraps by level, e.g. level 7 with 5 tip ids uses tip 2.
	 */
	public final void open(int mode){
		if(mode ==0){
			int index = 0;
			index = game.getFacing();
			
			if( index == 0)
				titleBar = new Sprite(ResourceLoader.load(196684), true);
			else if(index == 1)
				titleBar = new Sprite(ResourceLoader.load(131393), true);
			else if(index == 2)
				titleBar = new Sprite(ResourceLoader.load(131496), true);
			else
				titleBar = new Sprite(ResourceLoader.load(131310), true);
			
			// 提示信息
			String s = GameScreen.getString(GameData.tipStringIds[game.levelIndex%GameData.tipStringIds.length]);
			textPanel = new MenuList();
			textPanel.setRegion(1, 1, 3);
			textPanel.setStyle(2);
			
			textPanel.setItemSprite(0, 1, s, (Sprite)null, 0);
			textPanel.setSize(1, 0);
			
			// Lays the panel out on a 320x240 screen: centred horizontally, its bottom one line
			// height above the lower edge, with the space under half the title as its height
			// limit.
			int l =160 - GameScreen.getLineHeight() - (titleBar.getHeight()>>1);
			int l1 = textPanel.getPreferredWidth(320);
			int k2 = textPanel.getPreferredHeight(l1, l);

			int i3 = (320 - l1)>>1;
			int l3 = 240 - GameScreen.getLineHeight() - k2;
			textPanel.setBounds(i3, l3, l1, k2);
		}
	}
	
	public final void release(){
		textPanel.clear();
	}
	
	public final int handleKey(int ticks){			
		titleBar.update(ticks);
		int selected[] = textPanel.getCells(ticks);

		// Selecting item 0 releases both parts and returns 1; every other frame returns 0.
		if (selected!=null&&selected[0]==0) {
			if (titleBar != null) {
				titleBar.release();
				titleBar = null;
			}
			if (textPanel != null) {
				textPanel.release();
				textPanel = null;
			}
			return 1;
		}	

		return 0;
	}
	
	public final void paint(Graphics g){
		if(textPanel != null){
			int p = game.getFacing();
            MenuList.drawGradient(g, 0, 0, 320, 240,
                    GameData.tipPalettes[p][0], GameData.tipPalettes[p][1], 1);
            titleBar.paint(g, 160, 80);
			
			textPanel.paint(g);
		}
	}
	
	public final void onPointer(int keyCode, int type){
		if(textPanel != null){
			textPanel.setCell(keyCode, type);
		}
	}
	
}
