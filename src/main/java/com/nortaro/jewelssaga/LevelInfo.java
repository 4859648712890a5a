/*
 * Holds one level's settings and in-game counters, which Load fills from XML. Load prefers the
 * level text returned by app.readUpdateLevel and falls back to the bundled levels/LevelN.xml when
 * that text is empty or fails to parse. It then reads fixed child elements, splits eight row
 * elements into the board matrix, zeroes the progress counters and, for levels 1 to 4 only, builds
 * tutorial help data. An IOException is printed and not rethrown, which leaves fields set only up
 * to the point of failure.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LevelInfo {
	/**
	 * Constant names must match the Mode element's text exactly, because Load converts that text
	 * with valueOf.
	 */
	public static enum TargetMode {
		Score,
		CellType,
		Fall,
		Kill,
		Collect,
		UpperType,
		Block,
		Endless
	}
	
	public int level;
	public TargetMode mode;
	public int nTime;
	public int nMove;
	public int nType;
	public int nStar1, nStar2, nStar3;
	public int bTime;
	public int bBoom;
	public int bThunder;
	public int bThunderV;
	public int bThunderH;
	
	/**
	 * For the boat, key and pouple items, the Target and Remain fields both start from the same
	 * XML value; the Collect fields start at zero.
	 */
	public int nRemainBoat;
	public int nTargetBoat;
	public int nCollectBoat;
	
	public int nRemainKey;
	public int nTargetKey;
	public int nCollectKey;
	
	public int nRemainPouple1;
	public int nRemainPouple2;
	public int nTargetPouple1;
	public int nTargetPouple2;
	
	public int nTotalIce;
	public int nDestroyIce;
	
	public int nTotalChain;
	public int nDestroyChain;
	
	public int nTotalMonster;
	public int nDestroyMonster;
	
	/**
	 * Each row holds the comma-separated tokens of one RowN element, so its length is whatever
	 * that text has.
	 */
	public String[][] matrix;
	public List<Integer> lstTarget;
	public List<Integer> lstCollectTarget;
	
	/**
	 * Load does not set this field, so it keeps its value across reloads.
	 */
	public int remainMove = 0;
	public boolean bDisplayHelp = false;
	public int nHelpIndex = 0;
	/**
	 * lstHelp, lstInstruction and lstPos are only assigned for levels 1 to 4, and in each of those
	 * branches all three lists get the same number of entries. Other levels leave them untouched
	 * and bDisplayHelp false.
	 */
	public MultipleMatch lstHelp;
	public ArrayList<ArrayList<String> > lstInstruction;
	public ArrayList<Coord> lstPos;
	
	public LevelInfo(){
		// Load replaces every row array with the result of split, so these initial rows only
		// matter before the first load.
		matrix = new String[8][8];
	}
	
	@SuppressWarnings("resource")
	public void Load(PikachuApp app, int _level) {
		try {
			XmlReader xml = new XmlReader();
			String content  = app.readUpdateLevel(_level);
			XmlReader.Element xml_element;
			// content is compared with equals, so readUpdateLevel must return a non-null string;
			// an empty one means the bundled file is used.
			if ( content.equals("") ){
				FileHandle stream;
				stream = Gdx.files.internal("levels/Level" + _level + ".xml");
				xml_element = xml.parse(stream);
			}else{
				// A parse failure of any kind in the update text falls back to the bundled file,
				// so a bad update does not block the level.
				try{
					xml_element = xml.parse(content);
				}catch(Exception e){
					// fall back to the bundled level file
					FileHandle stream;
					stream = Gdx.files.internal("levels/Level" + _level + ".xml");
					xml_element = xml.parse(stream);
				}
			}
			
			// level is taken from the XML Level element, not from the _level argument, so the help
			// branches below follow the file's own number.
			XmlReader.Element ele = xml_element.getChildByName("Level");
			level = Integer.parseInt(ele.getText());
			// valueOf throws IllegalArgumentException for an unknown mode name, and the
			// IOException catch below does not handle it.
			mode = TargetMode.valueOf(xml_element.getChildByName("Mode").getText());
			nTime = Integer.parseInt(xml_element.getChildByName("Time").getText());
			nMove = Integer.parseInt(xml_element.getChildByName("Move").getText());
			nType = Integer.parseInt(xml_element.getChildByName("Type").getText());
			nTime = Integer.parseInt(xml_element.getChildByName("Time").getText());
			nStar1 = Integer.parseInt(xml_element.getChildByName("Star1").getText());
			nStar2 = Integer.parseInt(xml_element.getChildByName("Star2").getText());
			nStar3 = Integer.parseInt(xml_element.getChildByName("Star3").getText());
			bTime = Integer.parseInt(xml_element.getChildByName("BTime").getText());
			bBoom = Integer.parseInt(xml_element.getChildByName("BBoom").getText());
			bThunder = Integer.parseInt(xml_element.getChildByName("BThunder").getText());
			bThunderV = Integer.parseInt(xml_element.getChildByName("BThunderV").getText());
			bThunderH = Integer.parseInt(xml_element.getChildByName("BThunderH").getText());
			
			// The chained assignment gives the target and the remaining count the same parsed
			// value.
			nTargetBoat = nRemainBoat = Integer.parseInt(xml_element.getChildByName("Boat").getText());
			nTargetKey = nRemainKey = Integer.parseInt(xml_element.getChildByName("Key").getText());
			// In Fall mode the key target is one above the remaining count read from the file; a
			// file value of 2 gives a target of 3.
			if ( mode == LevelInfo.TargetMode.Fall )
				nTargetKey++;
			nTargetPouple1 = nRemainPouple1 = Integer.parseInt(xml_element.getChildByName("Pouple1").getText());
			nTargetPouple2 = nRemainPouple2 = Integer.parseInt(xml_element.getChildByName("Pouple2").getText());

			// Row0 through Row7 are read in order, and row i of the matrix comes from element
			// Rowi.
			for ( int i=0;i<8;i++){
				XmlReader.Element ele1 = xml_element.getChildByName("Row"+i);
				matrix[i] = ele1.getText().split(",");
			}
			
			// The counters are zeroed on every load, so reusing one LevelInfo for another level
			// starts from clean progress.
			nCollectKey = 0;
			nCollectBoat = 0;
			nDestroyIce = 0;
			nTotalIce = 0;
			nDestroyChain = 0;
			nTotalChain = 0;
			nDestroyMonster = 0;
			nTotalMonster = 0;
			
			nHelpIndex = 0;
			bDisplayHelp = false;
			// Level 1 help has two steps; each step pairs one Match of highlighted cells with two
			// lines of text and one screen position.
			if ( level == 1){
				bDisplayHelp = true;
				lstHelp = new MultipleMatch();
				
				Match m = new Match();
				m.add(new Coord(2,2));
				m.add(new Coord(3,2));
				m.add(new Coord(2,3));
				m.add(new Coord(2,4));
				lstHelp.add(m);
				
				Match m1 = new Match();
				m1.add(new Coord(4,5));
				m1.add(new Coord(4,6));
				m1.add(new Coord(5,6));
				m1.add(new Coord(6,6));
				lstHelp.add(m1);
				
				lstInstruction = new ArrayList<ArrayList<String>>();
				ArrayList<String> instr = new ArrayList<String>();
				instr.add("Swap the jewels to match 3 in a LINE");
				instr.add("to destroy them");
				lstInstruction.add(instr);
				
				ArrayList<String> instr1 = new ArrayList<String>();
				instr1.add("Swap the jewels to match 3 in a LINE");
				instr1.add("to destroy them");
				lstInstruction.add(instr1);
				
				lstPos = new ArrayList<Coord>();
				lstPos.add(new Coord(100,110));
				lstPos.add(new Coord(120,330));
			}else if ( level == 2){
				bDisplayHelp = true;
				lstHelp = new MultipleMatch();
				
				Match m = new Match();
				m.add(new Coord(3,1));
				m.add(new Coord(3,2));
				m.add(new Coord(1,2));
				m.add(new Coord(2,2));
				m.add(new Coord(3,3));
				m.add(new Coord(3,4));
				lstHelp.add(m);
				
				Match m1 = new Match();
				m1.add(new Coord(4,3));
				m1.add(new Coord(5,3));
				m1.add(new Coord(4,1));
				m1.add(new Coord(4,2));
				m1.add(new Coord(4,4));
				lstHelp.add(m1);
				
				Match m2 = new Match();
				m2.add(new Coord(3,4));
				m2.add(new Coord(4,4));
				lstHelp.add(m2);
				
				lstInstruction = new ArrayList<ArrayList<String>>();
				ArrayList<String> instr = new ArrayList<String>();
				instr.add("Swap to make an L or T shaped match");
				instr.add("to create a Boom Jewel");
				lstInstruction.add(instr);
				
				ArrayList<String> instr1 = new ArrayList<String>();
				instr1.add("Swap to make a match 4 in a LINE");
				instr1.add("to create a Thunder Jewel");
				lstInstruction.add(instr1);
				
				ArrayList<String> instr2 = new ArrayList<String>();
				instr2.add("Swap the Thunder with Boom Jewel");
				instr2.add("to make Powerful Blast");
				lstInstruction.add(instr2);
				
				lstPos = new ArrayList<Coord>();
				lstPos.add(new Coord(100,50));
				lstPos.add(new Coord(150,50));
				lstPos.add(new Coord(110,270));
			}else if ( level == 3){
				bDisplayHelp = true;
				lstHelp = new MultipleMatch();
				
				Match m = new Match();
				m.add(new Coord(1,3));
				m.add(new Coord(2,3));
				m.add(new Coord(2,1));
				m.add(new Coord(2,2));
				m.add(new Coord(2,4));
				m.add(new Coord(2,5));
				lstHelp.add(m);
				
				Match m1 = new Match();
				m1.add(new Coord(2,5));
				m1.add(new Coord(3,5));
				lstHelp.add(m1);
				
				lstInstruction = new ArrayList<ArrayList<String>>();
				ArrayList<String> instr = new ArrayList<String>();
				instr.add("Swap to make a match 5 in a LINE ");
				instr.add("to create a Super Jewel");
				lstInstruction.add(instr);
				
				ArrayList<String> instr1 = new ArrayList<String>();
				instr1.add("Swap the Super Jewel with Any Jewel ");
				instr1.add("to destroy All Jewels of that COLOR");
				lstInstruction.add(instr1);
				
				lstPos = new ArrayList<Coord>();
				lstPos.add(new Coord(100,50));
				lstPos.add(new Coord(120,330));
			}else if ( level == 4){
				bDisplayHelp = true;
				lstHelp = new MultipleMatch();
				
				Match m = new Match();
				m.add(new Coord(1,3));
				m.add(new Coord(2,3));
				m.add(new Coord(2,1));
				m.add(new Coord(2,2));
				m.add(new Coord(2,4));
				m.add(new Coord(2,5));
				lstHelp.add(m);
				
				Match m1 = new Match();
				m1.add(new Coord(3,4));
				m1.add(new Coord(4,4));
				m1.add(new Coord(3,2));
				m1.add(new Coord(3,3));
				m1.add(new Coord(3,5));
				lstHelp.add(m1);
				
				Match m2 = new Match();
				m2.add(new Coord(2,5));
				m2.add(new Coord(3,5));
				lstHelp.add(m2);
				
				lstInstruction = new ArrayList<ArrayList<String>>();
				ArrayList<String> instr = new ArrayList<String>();
				instr.add("Swap to make a match 5 in a LINE ");
				instr.add("to create a Super Jewel");
				lstInstruction.add(instr);
				
				ArrayList<String> instr1 = new ArrayList<String>();
				instr1.add("Swap to make a match 4 in a LINE");
				instr1.add("to create a Thunder Jewel");
				lstInstruction.add(instr1);
				
				ArrayList<String> instr2 = new ArrayList<String>();
				instr2.add("Swap the Super with Thunder Jewel");
				instr2.add("to make a SURPRISE blast");
				lstInstruction.add(instr2);
				
				lstPos = new ArrayList<Coord>();
				lstPos.add(new Coord(100,50));
				lstPos.add(new Coord(110,70));
				lstPos.add(new Coord(120,330));
			}
			
		} catch (IOException e) {
			// Only parsing and file IO errors land here; the method returns normally and the
			// fields keep their partly loaded values.
			e.printStackTrace();
		}
	}
}
