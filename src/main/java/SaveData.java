import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Static store for settings and a five-entry high score table kept in descending score order.
 */
public final class SaveData {
	private static byte language; // idioma
	private static boolean soundEnabled; // sonido activado
	private static String[] names;
	private static byte[] stages;
	private static byte[][] stats;
	private static int[] scores;

	public static final void load() throws Exception {
		if (isFirstRun()) {
			// Installs the default data file when no valid header is found, so readRecords finds a
			// record on first run.
			StaticFile.install("mfs.bin", 1);
		}
		StaticFile.dumpEntries();
		readRecords();
	}

	public static final void save() {
		writeRecords();
		StaticFile.release();
	}

	public static final boolean isFirstRun() {
		return !StaticFile.hasValidHeader();
	}

	private static void readRecords() throws Exception {
		StaticFile file = new StaticFile("sd.dat");
		file.loadRecord();
		DataInputStream in = file.openInput();
		language = in.readByte();
		soundEnabled = in.readByte() == 1;
		// The record holds language, sound flag, then five entries of 3 name bytes, a stage, 3 stat
		// bytes and an int score: 2 + 5 x 11 = 57 bytes.
		names = new String[5];
		stages = new byte[5];
		stats = new byte[5][3];
		scores = new int[5];
		for (int i = 0; i < 5; i++) {
			StringBuffer str = new StringBuffer();
			for (int j = 0; j < 3; j++) {
				// Each name byte becomes a char on its own, so only single-byte characters survive
				// a save and load.
				str.append((char) in.readByte());
			}
			names[i] = str.toString();
			str.delete(0, 3);
			stages[i] = in.readByte();
			for (int j = 0; j < 3; j++) {
				stats[i][j] = in.readByte();
			}
			scores[i] = in.readInt();
		}
		in.close();
		file.flushRecord();
	}

	private static void writeRecords() {
		try {
			StaticFile file = new StaticFile("sd.dat");
			file.loadRecord();
			DataOutputStream out = file.openOutput();
			out.writeByte(language);
			out.writeByte(soundEnabled ? 1 : 0); // Guardar estado del audio
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 3; j++) {
					// Names must hold at least 3 characters, or charAt throws and the save is lost
					// in the catch below.
					out.writeByte((byte) names[i].charAt(j));
				}
				out.writeByte(stages[i]);
				for (int j = 0; j < 3; j++) {
					out.writeByte(stats[i][j]);
				}
				out.writeInt(scores[i]);
			}
			out.close();
			file.flushRecord();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final byte getLanguage() {
		return language;
	}

	/**
	 * Asigna el idioma
	 * 
	 * @param language
	 *            el índice del idioma como byte
	 */
	public static final void setLanguage(byte language) {
		SaveData.language = language;
	}

	/**
	 * Asigna valor de audio
	 * 
	 * @param attr
	 *            true si se activa o false en caso contrario
	 */
	public static final void setSoundEnabled(boolean attr) {
		SaveData.soundEnabled = attr;
	}

	/**
	 * Devuelve las iniciales de los mejores jugadores
	 * 
	 * @return un array de cadenas con las iniciales de los jugadores
	 */
	public static final String[] getNames() {
		return names;
	}

	/**
	 * Devuelve el nivel alcanzado por los mejores jugadores
	 * 
	 * @return un array bytes
	 */
	public static final byte[] getStages() {
		return stages;
	}

	/**
	 * Devuelve los datos adicionales (3 por jugador) de los mejores jugadores
	 * 
	 * @return un array bidimensional de bytes
	 */
	public static final byte[][] getStats() {
		return stats;
	}

	/**
	 * Devuelve los mejores puntajes
	 * 
	 * @return un array de enteros con los puntajes obtenidos
	 */
	public static final int[] getScores() {
		return scores;
	}

	/**
	 * Almacena el puntaje del jugador
	 * 
	 * @param name
	 *            las iniciales del jugador
	 * @param stage
	 *            hasta el cual ha llegado el jugador
	 * @param stats
	 *            datos adicionales del jugador (3 bytes)
	 * @param score
	 *            alcanzado por el jugador
	 */
	public static final void addScore(String name, byte stage, byte[] stats, int score) throws Exception {
		// Si el puntaje supera el último puntaje entonces procesar
		if (score > scores[4]) {
			// Agregarlo como último puntaje (se reordenará si es necesario)
			names[4] = name;
			stages[4] = stage;
			// Stores the caller's array itself; changing it later changes the table.
			SaveData.stats[4] = stats;
			scores[4] = score;
			// Ordenar puntajes
			int idx = 3;
			String auxName;
			byte auxStage;
			byte[] auxStats;
			int auxScore;
			// One insertion pass: the new entry moves up from slot 4 while it beats the one above,
			// keeping the table sorted.
			while ((idx >= 0) && (scores[idx] < scores[(idx + 1)])) {
				auxName = names[idx];
				auxStage = stages[idx];
				auxStats = SaveData.stats[idx];
				auxScore = scores[idx];
				names[idx] = names[idx + 1];
				stages[idx] = stages[idx + 1];
				SaveData.stats[idx] = SaveData.stats[idx + 1];
				scores[idx] = scores[idx + 1];
				names[idx + 1] = auxName;
				stages[idx + 1] = auxStage;
				SaveData.stats[idx + 1] = auxStats;
				scores[idx + 1] = auxScore;
				idx--;
			}
			// Guardar en el record
			writeRecords();
		}
	}

	/** Devuelve el menor puntaje de la tabla para saber si el último obtenido llega a entrar en ella */
	public static final int getLowestScore() {
		return scores[4];
	}

}
