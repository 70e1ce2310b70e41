/*
 * Holds a byte grid or an acknowledgement counter, with kind fixed by the constructor used: kind 0
 * holds a height-by-width byte array, kind 1 holds nothing, and kind 2 counts acks and wakes a
 * waiting thread through cells. In kind 0, ackCount and expectedAcks store the width and height.
 */
package grid;

import com.velralor.shareddb.databasehelper.AbmeldeACKEmpfangsLauscher;

public final class ByteGrid implements AbmeldeACKEmpfangsLauscher
{

	public final int kind;
	public int ackCount;

	public int expectedAcks;

	public Object cells;

	public ByteGrid()
	{
		this.kind = 1;
	}

	public ByteGrid(int width, int height)
	{
		this.kind = 0;
		// Rows come first, as cells[row][column], so get and set take the column first but index
		// the row first.
		this.cells = new byte[height][width];
		this.ackCount = width;
		this.expectedAcks = height;
	}

	public ByteGrid(int expectedAcks, Object cells)
	{
		this.kind = 2;
		this.expectedAcks = expectedAcks;
		this.cells = cells;
		this.ackCount = 0;
	}

	public byte get(int column, int row)
	{
		return ((byte[][]) cells)[row][column];
	}

	public void set(int column, int row, int value)
	{
		byte[][] grid = (byte[][]) this.cells;
		grid[row][column] = (byte) value;
	}

	public void setFlag(int column, int row, boolean flag)
	{
		byte[][] grid = (byte[][]) this.cells;
		grid[row][column] = (byte) (flag ? 1 : 0);
	}

	@Override
	public void onabmeldeackempfangen(String identifier)
	{
		// Notifies one thread waiting on cells only when the count equals expectedAcks exactly:
		// with expectedAcks 3 the third ack notifies and a fourth does not.
		int count = ++ackCount;
		if(this.expectedAcks == count) {
			//Vorgang abgeschlossen
			synchronized(cells) {
				cells.notify();
			}
		}
	}

	@Override
	public String toString() {
		switch (kind) {
		default: {
			return super.toString();
		}
		case 0: {
			int width = this.ackCount;
			int height = this.expectedAcks;
			// Each cell prints as two characters, so a 3-wide, 2-high grid reserves 3*2*2 + 2 =
			// 14.
			StringBuilder sb = new StringBuilder(((width << 1) * height) + 2);
			for (int i = 0; i < height; i++) {
				byte[] rowCells = ((byte[][]) this.cells)[i];
				for (int j = 0; j < width; j++) {
					byte b = rowCells[j];
					if (b != 0) {
						// A 0 prints " 0", a 1 prints " 1", and any other value prints two spaces,
						// which keeps the columns aligned.
						if (b != 1) {
							sb.append("  ");
						} else {
							sb.append(" 1");
						}
					} else {
						sb.append(" 0");
					}
				}
				sb.append('\n');
			}
			return sb.toString();
		}
	}
	}
}
