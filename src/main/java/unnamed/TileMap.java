/*
 * Builds a tile grid from a binary record: a big-endian width, height and tile size, a list of
 * tile set ids, then one byte per cell. Each byte is a global tile index across the tile sets, and
 * each tile found is loaded from the same reader.
 */
package unnamed;

public final class TileMap{
	private int width, height, tileSize;
	private Tile[] tiles;
	private final int tileWidth, tileHeight;
	
	public TileMap(
		final int id, 
		final ChunkReader loader, 
		final MapLoader mapLoader
	){	
		
		final byte[] mapBinaryBuffer;
		int i, j;
		
		mapBinaryBuffer = loader.readBytes(id);
		
		j = 0;
		
		// Big-endian 32-bit ints. Only the top byte keeps its sign.
		this.width = (mapBinaryBuffer[j++] << 24) | ((mapBinaryBuffer[j++] & 0xFF) << 16) | ((mapBinaryBuffer[j++] & 0xFF) << 8) | (mapBinaryBuffer[j++] & 0xFF);
		this.height = (mapBinaryBuffer[j++] << 24) | ((mapBinaryBuffer[j++] & 0xFF) << 16) | ((mapBinaryBuffer[j++] & 0xFF) << 8) | (mapBinaryBuffer[j++] & 0xFF);
		this.tileSize = (mapBinaryBuffer[j++] << 24) | ((mapBinaryBuffer[j++] & 0xFF) << 16) | ((mapBinaryBuffer[j++] & 0xFF) << 8) | (mapBinaryBuffer[j++] & 0xFF);
		
	
		final TileSet[] pairs;

		pairs = new TileSet[mapBinaryBuffer[j++] & 0xFF];

		
		for (i = 0; i < pairs.length; i++)
			pairs[i] = mapLoader.getTileSet(mapBinaryBuffer[j++] & 0xFF);
		// Every tile is assumed to have the first set's dimensions.
		this.tileWidth = pairs[0].getTileWidth();
		this.tileHeight = pairs[0].getTileHeight();
		

		this.tiles = new Tile[this.width*this.height];
		
		for (i = 0; i < this.tiles.length; i++){
			int value;
			// A byte of 0xFF, read as -1, leaves the cell null.
			if(
				(value = mapBinaryBuffer[j++]) != -1){
				int k;
				
				TileSet pair;

					k = -1;
				
				//find the tile set holding this global tile index
				do {k++;}while((value -= (pair=pairs[k]).getTileCount()) >= 0);
				
				final Tile p;
				
				(p=pair.getTile(pair.getTileCount() + value)).load(loader);
				
				this.tiles[i] = p;
			}
		}		
	}
	
	public final int getWidth(){
		return this.width;
	}
	
	public final int getHeight(){
		return this.height;
	}
	
	public final int getTileSize(){
		return this.tileSize;
	}
	
	public final Tile[] getTiles(){
		return this.tiles;
	}
	
	public final int getTileWidth(){
		return this.tileWidth;
	}
	
	public final int getTileHeight(){
		return this.tileHeight;
	}
	
	
}
