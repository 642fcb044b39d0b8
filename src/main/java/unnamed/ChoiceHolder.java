/*
 * Holds exactly one of six object types with a kind code from 0 to 5 set by its constructor, so
 * callers switch on getKind and then call the matching getter.
 */
package unnamed;

public final class ChoiceHolder {
	private final int kind;
	private final Object value;

	private ChoiceHolder(int kind, Object value) {
		this.kind  = kind;
		this.value = value;
	}

	public ChoiceHolder(TileMap tile) {
		this(0, tile);
	}
	
	public ChoiceHolder(TileGrid2 tile) {
		this(1, tile);
	}
	
	public ChoiceHolder(TileGrid tile) {
		this(2, tile);
	}
	
	public ChoiceHolder(TileLayer tile) {
		this(3, tile);
	}
	
	public ChoiceHolder(GroupTable tile){
		this(4, tile);
		
	}
	
	public ChoiceHolder(Level tile){
		this(5, tile);
		
	}
	
	public final int getKind() {
		return this.kind;
	}

	/**
	 * The getters cast without checking kind, so calling one for another kind throws
	 * ClassCastException unless the value is null.
	 */
	public final TileMap getTileMap() {
		return (TileMap) value;
	}
	
	public final TileGrid2 getTileGrid2() {
		return (TileGrid2) value;
	}

	public final TileGrid getTileGrid() {
		return (TileGrid) value;
	}

	public final TileLayer getTileLayer() {
		return (TileLayer) value;
	}
	
	public final GroupTable getGroupTable() {
		return (GroupTable) value;
	}
	
	public final Level getLevel() {
		return (Level) value;
	}
}
