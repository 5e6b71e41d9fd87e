// Stand-in for Minecraft's text renderer: every glyph is 6 pixels wide; wrapping breaks between words.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
  private static final int GLYPH_WIDTH = 6;

  public List<class_5481> method_1728(class_2561 text, int width) {
    List<class_5481> lines = new ArrayList<>();
    StringBuilder line = new StringBuilder();
    for (String word : text.getString().split(" ")) {
      // A word wider than width still goes whole onto its own line, whereas Minecraft's wrapper
      // splits such a word.
      if (line.length() > 0 && (line.length() + 1 + word.length()) * GLYPH_WIDTH > width) {
        lines.add(new class_5481(line.toString()));
        line.setLength(0);
      }
      if (line.length() > 0) line.append(' ');
      line.append(word);
    }
    if (line.length() > 0) lines.add(new class_5481(line.toString()));
    return lines;
  }

  public int method_27525(class_2561 text) {
    return text.getString().length() * GLYPH_WIDTH;
  }

  public int method_30880(class_5481 line) {
    return line.text().length() * GLYPH_WIDTH;
  }
}
