import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menu screen with optional intro text or game summary; run() loops update and repaint every 100
 * ms until a select key sets state to 0.
 */
public final class DialogScreen extends Screen {
	private volatile int state = 0;
	private volatile boolean animating = false;
	private int tick;

	// Opciones del menú
	private String[] options = null;
	private int optionCount;

	// Animación del menú
	private int slideOffset; // 0:selected, direction:next posiciones desplazamiento
	private int menuX, menuY, menuWidth, itemHeight; // Posiciones y dimensiones menú
	private int menuHalfWidth, menuHalfHeight; // Mitades ancho y alto del menú
	private int selected; // Opción seleccionada (en listado)
	private int nextIndex = 1; // Opción siguiente
	private int slideStep; // Número posiciones para desplazamiento (de selected a next)
	private int direction; // Dirección cambio opción menú animado
	/**
	 * Holds five steps; the menu slide finishes on the update where curveIndex reaches this
	 * length, so five updates of about 100 ms each.
	 */
	private int[] slideCurve = { 0, 1, 2, 1, 0 }; // Evolución desplazamiento menú animado
	private int curveIndex = 0; // Índice evolución del desplazamiento del menú

	// Imagen del personaje
	private int frame = 0; // animación del personaje

	// Textos intro
	private int visibleLines; // número de líneas visibles
	private int totalLines; // número de líneas totales
	private int pageCount; // número total de páginas
	private int currentPage; // página actual
	private boolean scrollable; // desplazable
	private String text = null; // texto completo intro
	private int textHeight;
	private int textX, textY, textWidth, textBoxHeight; // Posiciones y dimensiones texto
	private int textCenterX, textCenterY; // Mitades (ancho y alto) del texto

	// Efecto de burbujas
	private int[][] particles; // Posición(x,y) y dirección(-x+y) burbuja
	private int particleIndex; // Índice de la última burbuja generada
	private int spawnInterval; // Numero de ticks para crear una nueva burbuja

	// Resumen de la partida
	private byte[] portrait = null; // Imágenes del personaje
	private byte[][] portraitParts = null; // Evolutivos de cada personaje
	private String[] labels = null; // Etiquetas resumen partida
	private int[] counts = null; // Valores resumen partida

	/** Calcula las posiciones en pantalla */
	private void layout() throws Exception {
		// Menú
		menuWidth = MainCanvas.screenWidth;
		menuHalfWidth = menuWidth / 2;
		itemHeight = 30;
		menuHalfHeight = itemHeight / 2;
		menuX = MainCanvas.centerX - menuHalfWidth;
		menuY = MainCanvas.screenHeight - itemHeight - 10;
		slideOffset = 0;
		// With itemHeight 30, menuHalfHeight is 15 and slideStep is 7, so five steps move the
		// label 35 pixels, a little more than one row.
		slideStep = menuHalfHeight / 2;

		if (text != null) {
			// Textos intro
			TextUtil.setFont("ft");
			// Lines that fit above the menu, keeping 30 pixels of margin; with a 320 pixel screen
			// and a 14 pixel line, (320-30-30)/14 gives 18.
			visibleLines = (MainCanvas.screenHeight - itemHeight - 30) / TextUtil.getLineHeight();
			textY = 10;
			textX = 10;
			textWidth = MainCanvas.screenWidth - 20;
			textHeight = TextUtil.getTextHeight(TextUtil.wrapText(text, textWidth));
			totalLines = textHeight / TextUtil.getLineHeight();
			scrollable = totalLines > visibleLines; // Si el número de líneas excede las visibles, entonces hay
													// que desplazarse
			if (scrollable) {
				System.out.println("Con scroll");
				// Two lines stay free below the box for the arrows and the page number, which are
				// drawn at textY + textBoxHeight.
				textBoxHeight = (visibleLines - 2) * TextUtil.getLineHeight(); // - 2 dejar espacio a las flechas << >>
				// Division rounded up, so a text that fills its last box exactly adds no empty page.
				pageCount = (textHeight + textBoxHeight - 1) / textBoxHeight;
				currentPage = 0;
			} else {
				System.out.println("Sin scroll");
				textBoxHeight = textHeight;
				// Short text is centred in the top half of the screen, not in the whole area above
				// the menu.
				textY = 10 + MainCanvas.centerY / 2 - textBoxHeight / 2; // Centrado vertical en la mitad superior
			}
			textCenterX = textWidth / 2;
			textCenterY = textBoxHeight / 2;
		}

		// The summary layout overrides the text box values, so when both text and portrait are set
		// the summary values win.
		if (portrait != null) {
			// Resumen partida
			textX = 10;
			textY = 10;
			textWidth = MainCanvas.screenWidth - 20;
			textBoxHeight = MainCanvas.screenHeight - itemHeight - 30;
			textCenterX = textWidth / 2;
			textCenterY = textBoxHeight / 2;
		}

		// Iniciar partículas
		initParticles();
	}

	/** Inicializa el array particles y calcula la posición de cada partícula individual */
	private void initParticles() {
		particles = new int[10][9];
		for (int i = 0; i < 10; i++) {
			particles[i][0] = 0; // El index 0 almacena la animación de la burbuja, dejémosla sin determinar para asignarla en el momento
			particles[i][3] = MidiPlayer.randomInRange(0, 3);
			particles[i][4] = particles[i][3];
			// Dirección (incrementos posición partículas)
			particles[i][5] = MidiPlayer.randomInRange(1, 2) * (-1 * MidiPlayer.randomInRange(0, 1)); // Eje x
			particles[i][6] = MidiPlayer.randomInRange(-2, -1); // Eje y (siempre hacia arriba)
		}
		// Starts at -1 so the first spawn uses slot 0.
		particleIndex = -1;
		spawnInterval = MidiPlayer.randomInRange(5, 10); // Intervalo entre partículas en ticks
	}

	/** Libera datos para poder reutilizar la pantalla */
	public final void clear() {
		options = null;
		text = null;
		portrait = null;
		portraitParts = null;
		labels = null;
		counts = null;
	}

	/**
	 * Asigna las opciones del menú
	 * 
	 * @param options
	 *            el listados de opciones
	 */
	public final void setOptions(String[] options) {
		this.options = options;
		// optionCount is fixed here; keyPressed uses it for wrap-around, so changing the options
		// array later without this call breaks the wrap.
		optionCount = this.options.length;
	}

	/**
	 * Devuelve la opción seleccionada
	 * 
	 * @return un entero indicando la opción seleccionada
	 */
	public final int getSelected() {
		return selected;
	}

	/**
	 * Asigna el texto a mostrar (intro menú principal)
	 * 
	 * @param text
	 *            una cadena con el texto completo
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Asigna el array de bytes con las imágenes del personaje
	 * 
	 * @param data
	 *            un array de bytes
	 */
	public final void setPortrait(byte[] data) {
		portrait = data;
	}

	/**
	 * Asigna el array de bytes con los evolutivos del personaje
	 * 
	 * @param data
	 *            un array de bytes
	 */
	public final void setPortraitParts(byte[][] data) {
		portraitParts = data;
	}

	/**
	 * Asigna el array de cadenas con las etiquetas del resumen
	 * 
	 * @param labels
	 *            un array de cadenas
	 */
	public final void setLabels(String[] labels) {
		this.labels = labels;
	}

	/**
	 * Asigna el array de números para usar con el resumen
	 * 
	 * @param counts
	 *            un array de enteros
	 */
	public final void setCounts(int[] counts) {
		this.counts = counts;
	}

	/**
	 * State 1 covers layout; state 3 is the only state in which paint draws anything.
	 */
	public final void run() throws Exception {
		state = 1;
		layout();
		running = true;
		state = 3;
		animating = false;
		// Loops on the caller's thread; keyPressed ends it by setting state to 0 from the input
		// thread.
		while (state != 0) {
			update();
			this.repaint();
			MidiPlayer.sleepFor(100L);
		}
		running = false;
		state = 0;
	}

	public final void update() {
		// Animación del menú
		if (animating) {
			curveIndex++;
			// direction 1 moves the label up (negative offset), -1 moves it down, at slideStep
			// pixels per update.
			slideOffset -= direction * slideStep;
			if (curveIndex == slideCurve.length) {
				curveIndex = 0;
				selected = nextIndex;
				// Reset after the slide; the idle branch of paint ignores slideOffset, so this
				// value only takes effect at the start of the next slide.
				slideOffset = menuHalfHeight - 4;
				animating = false;
			}
		}
		// Burbujas
		updateParticles();
		// Wraps at 1000 to stay bounded; tick 0 then always spawns, since 0 modulo any interval is
		// 0.
		tick = tick < 1000 ? tick + 1 : 0;
	}

	/** Genera nuevas burbujas y actualiza su estado */
	private void updateParticles() {
		// Comprobar si hay que generar una nueva burbuja
		if ((tick % spawnInterval) == 0) {
			particleIndex = particleIndex < 9 ? particleIndex + 1 : 0;
			// A slot still in flight is skipped, not reused, so at most ten bubbles show at once.
			if (particles[particleIndex][0] == 0) { // Si la siguiente burbuja no está activa
				particles[particleIndex][0] = MidiPlayer.randomInRange(1, 4); // Animación burbuja
				particles[particleIndex][1] = MainCanvas.centerX + 47 + MidiPlayer.randomInRange(0, 4); // Posición inicial x de la burbuja
				particles[particleIndex][2] = MainCanvas.screenHeight - 35 + MidiPlayer.randomInRange(0, 4); // Posición inicial y de la burbuja
				particles[particleIndex][7] = particles[particleIndex][2]; // Posición inicial y
			}
			spawnInterval = MidiPlayer.randomInRange(5, 10);
		}
		// Actualizar partículas activas
		for (int i = 0; i < 10; i++) {
			if (particles[i][0] > 0) { // Burbuja activa
				if (particles[i][7] > 0) { // Mientras siga dentro de la pantalla
					particles[i][1] += particles[i][5];
					particles[i][2] += particles[i][6];
					particles[i][7] = particles[i][2];
					// Mantener movimiento en zigzag
					particles[i][8] = (MainCanvas.screenHeight - 35 - particles[i][2]) / 30;
					if (MidiPlayer.randomInRange(0, (particles[i][8])) == 0) {
						particles[i][5] = particles[i][5] > 0 ? -1 : 1;
					}
					// Vertical speed is redrawn every update, so the rise rate jitters between 2
					// and 4 pixels.
					particles[i][6] = MidiPlayer.randomInRange(-4, -2);
				} else {
					particles[i][0] = 0; // Desactivar
				}
			}
		}
	}

	public final void paint(Graphics g, boolean refresh) {
		if (state == 3) {
			g.setColor(0x3949C1);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			GameCanvas2.coverData.draw(g, 2, MainCanvas.centerX, MainCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM, 0);
			// Pintar burbuja
			drawParticles(g);
			if (text == null && portrait == null) {
				GameCanvas2.coverData.draw(g, 0, MainCanvas.centerX, MainCanvas.screenHeight / 20, Graphics.HCENTER | Graphics.TOP, 0);
				GameCanvas2.coverData.draw(g, 1, MainCanvas.centerX, MainCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER, 0);
			}
			// Imprimir texto intro (menu)
			if (text != null) {
				TextUtil.setFont("ft");
				if (scrollable) { // Con scroll 
					// Recortar texto
					TextUtil.setClip(textX, textY, textWidth, textBoxHeight);
					TextUtil.drawText(g, textX + textCenterX, textY - (currentPage * textBoxHeight), Graphics.HCENTER | Graphics.TOP, TextUtil.wrapText(text, textWidth));
					// Restaurar recorte
					TextUtil.resetClip();
					// Opción desplazamiento (flechas << y >>)
					if (currentPage > 0) {
						TextUtil.drawText(g, textX, textY + textBoxHeight, Graphics.LEFT | Graphics.TOP, "<<");
					}
					if (currentPage < (pageCount - 1)) {
						TextUtil.drawText(g, textX + textWidth, textY + textBoxHeight, Graphics.RIGHT | Graphics.TOP, ">>");
					}
					// Número de página
					TextUtil.drawText(g, textX + textCenterX, textY + textBoxHeight + TextUtil.getLineHeight(), Graphics.HCENTER | Graphics.TOP, "" + (currentPage + 1) + "/" + pageCount);
				} else { // Sin scroll
					// Recortar texto
					TextUtil.setClip(textX, textY, textWidth, textBoxHeight);
					// Imprimir texto
					TextUtil.drawText(g, textX + textCenterX, textY + textCenterY, Graphics.HCENTER | Graphics.VCENTER, TextUtil.wrapText(text, textWidth));
					// Restaurar recorte
					TextUtil.resetClip();
				}
			}
			// Listado menú
			TextUtil.setFont("fb");
			// Recortar zona listado menú
			TextUtil.setClip(menuX, menuY, menuWidth, itemHeight);
			int color = 0xB7C1EA;
			// Only the arrows and the slide need two or more options; a single option draws just
			// the label.
			if (options.length > 1) {
				if (!animating) {
					// Flechas
					drawArrow(g, MainCanvas.centerX, menuY - 5 - 2, 5, false, color);
					drawArrow(g, MainCanvas.centerX, menuY + itemHeight + 2, 5, true, color);
					// Imprimir opción seleccionada
					TextUtil.drawText(g, menuX + menuHalfWidth, menuY + menuHalfHeight, Graphics.HCENTER | Graphics.VCENTER, options[selected]);
				} else { // Animación cambio de opción
					// Flechas
					if (direction == 1) { // arriba
						drawArrow(g, MainCanvas.centerX, menuY - 5 - 4, 5, false, color);
						drawArrow(g, MainCanvas.centerX, menuY + itemHeight + 2, 5, true, color);
					} else { // abajo
						drawArrow(g, MainCanvas.centerX, menuY - 5 - 2, 5, false, color);
						drawArrow(g, MainCanvas.centerX, menuY + itemHeight + 4, 5, true, color);
					}
					// Seleccionado
					TextUtil.drawText(g, menuX + menuHalfWidth, menuY + menuHalfHeight + slideOffset, Graphics.HCENTER | Graphics.VCENTER, options[selected]);
					// Siguiente
					TextUtil.drawText(g, menuX + menuHalfWidth, menuY + menuHalfHeight + slideOffset + (direction * itemHeight), Graphics.HCENTER | Graphics.VCENTER, options[nextIndex]);
				}
			} else { // Única opción
				TextUtil.drawText(g, menuX + menuHalfWidth, menuY + menuHalfHeight, Graphics.HCENTER | Graphics.VCENTER, options[selected]);
			}
			TextUtil.resetClip();
			if (portrait != null) {
				// Eight steps halved gives frames 0 to 3, added to each portrait base index.
				frame = (frame + 1) % 8;
				// A portrait longer than one byte selects the five-row board; labels, counts and
				// portraitParts must then hold five entries each.
				if (portrait.length > 1) { // Mostrar resumen versión tablero
					int x = MainCanvas.screenWidth / 4;
					int h = textBoxHeight / 5;
					for (int i = 0; i < 5; i++) {
						// Personaje
						GameCanvas2.playerData.draw(g, portrait[i] + (frame / 2), x, textY + (h * i), Graphics.HCENTER | Graphics.TOP, 0);
						// Evolution parts are drawn only when the portrait base is 3 or more; a
						// part of 0 means none, and any other value is used minus one as a
						// levelTable row.
						if (portrait[i] >= 3) {
							for (int f = 0; f < 3; f++) {
								// Evolutivos
								int part = portraitParts[i][f];
								if (part > 0) {
									int sprite = GameCanvas2.levelTable[f][portraitParts[i][f]-1][frame/2];
									GameCanvas2.evolutionData.draw(g, sprite, x+ GameCanvas2.partOffsetX[sprite], textY+(h*i) + GameCanvas2.partOffsetY[sprite], Graphics.HCENTER | Graphics.TOP, 0);
								}
							}
						}
						// Etiquetas
						TextUtil.setFont("ft");
						TextUtil.drawText(g, x * 2, textY + (h * i), Graphics.HCENTER | Graphics.TOP, labels[i]);
						// Contadores
						TextUtil.drawText(g, x * 3, textY + (h * i), Graphics.HCENTER | Graphics.TOP, "" + counts[i]);
					}
				} else { // Mostrar resumen versión simple
					// Personaje
					GameCanvas2.playerData.draw(g, portrait[0] + (frame / 2), MainCanvas.centerX, textY, Graphics.HCENTER | Graphics.TOP, 0);
					// Evolutivos
					if (portrait[0] >= 3) {
						for (int f = 0; f < 3; f++) {
							int part = portraitParts[0][f];
							if (part > 0) {
								int sprite = GameCanvas2.levelTable[f][portraitParts[0][f]-1][frame/2];
								GameCanvas2.evolutionData.draw(g, sprite, MainCanvas.centerX, textY+ GameCanvas2.partOffsetY[sprite], Graphics.HCENTER | Graphics.TOP, 0);
							}
						}
					}
				}
			}
		}

	}

	/** Pinta burbuja en pantalla */
	private void drawParticles(Graphics g) {
		// Elementos
		for (int i = 0; i < 10; i++) {
			if (particles[i][0] > 0) { // Activa
				GameCanvas2.bubbleData.draw(g, particles[i][0], particles[i][1], particles[i][2], Graphics.HCENTER | Graphics.VCENTER, 0);
			}
		}
	}

	public final void drawArrow(Graphics g, int cx, int cy, int width, boolean down, int color) {
		g.setColor(color);
		// Dibuja triángulo
		for (int y = 0; y < width; y++) {
			// Rows span cx - y to cx + y, so the triangle is centred on cx; down draws its rows
			// upward from cy.
			g.drawLine(cx - y, down ? cy - y : cy + y, cx + y, down ? cy - y : cy + y);
		}
	}

	/**
	 * Pulsación de tecla, recibe el código ya mapeado por MainCanvas.
	 */
	public final void keyPressed(int keyCode) {
		// Salir
		if ((keyCode == Canvas.KEY_NUM5) || (keyCode == MainCanvas.KEY_SELECT)) {
			if (!animating) {
				// Ignored during a slide, so getSelected never returns a value that is still
				// changing.
				state = 0;
			}
		}
		// Arriba
		if ((keyCode == Canvas.UP) || (keyCode == Canvas.KEY_NUM2)) {
			if (!animating) {
				direction = 1;
				// Java % keeps a non-negative result here since selected + 1 is positive; up wraps
				// from the last option back to 0.
				nextIndex = (selected + direction) % optionCount;

				animating = true;
			}
		}
		// Abajo
		if ((keyCode == Canvas.DOWN) || (keyCode == Canvas.KEY_NUM8)) {
			if (!animating) {
				direction = -1;
				nextIndex = (selected + direction) % optionCount;
				// Java % of -1 is -1, so moving down from option 0 is wrapped by hand to the last
				// option.
				if (nextIndex < 0) {
					nextIndex = optionCount - 1;
				}
				animating = true;
			}
		}
		// Desplazamiento
		if (scrollable) {
			// Página siguiente
			if ((keyCode == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6)) {
				// Clamped so page keys at either end do nothing.
				currentPage = (currentPage < (pageCount - 1)) ? (currentPage + 1) : (pageCount - 1);
			}
			// Página anterior
			if ((keyCode == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4)) {
				currentPage = (currentPage > 0) ? (currentPage - 1) : 0;
			}
		}
	}

}
