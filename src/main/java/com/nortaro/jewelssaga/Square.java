/*
 * Square models one board cell: a piece type, an optional gift, an overlay cell type with its own
 * level, a block level, and fields for fall, shake and animation. Level data arrives as integers,
 * which numToType, numToGift and assignCellType turn into these values. The constructor and
 * setType share one rule that gives hit points (remainBlood) and a block level to certain types.
 * The copy constructor carries over type and vertical placement but resets the processing flags.
 */
package com.nortaro.jewelssaga;

import java.util.Arrays;
import java.util.List;

public class Square {
    public int origX;
    public int origY;
    public int _shakeIndex = 0;
    public double animMonster = 0;
    private Type _type;
    public int destX;
    public int destY;
    public int nLevel;

    public boolean mustFall;
    public Gift gift;

    public int nBlockLevel;
    public ImageSprite spGift;
    public boolean nHaveFill;
    public boolean isProccess;
    public boolean isShake;
    public int nRepeatTime;

    /**
     * Hit points for types that take several hits; it is only set by the constructor and setType,
     * so other types keep 0.
     */
    public  int remainBlood;

    public Square(Type t)
    {
        _type = t;
        mustFall = false;
        gift = Gift.None;
        nLevel = 1;
        cellType = CellType.None;
        cellTypeLevel = 0;
        nBlockLevel = 0;
        spGift = null;
        nHaveFill = false;
        destX = 0;
        isProccess = false;
        isShake = false;
        animMonster = 0;
        nRepeatTime = 0;
        // Pirate, skull and box1 all get block level 1 and start at 20 blood, which the branch
        // below then overrides for box1 (0) and skull (30).
        if(_type == Type.icon_pirate || _type == Type.icon_skull || _type == Type.box1)
        {
            remainBlood = 20;
            nBlockLevel = 1;
            if(_type == Type.box1)
                remainBlood = 0;
            else if(_type == Type.icon_skull)
                remainBlood = 30;
        }
        // Both poulpe variants start at 10 blood and keep block level 0.
        if(_type == Type.icon_poulpe || _type == Type.icon_poulpe2)
            remainBlood = 10;
    }

    /**
     * Only the fields assigned here are copied; the rest keep Java defaults, so gift and cellType
     * are null, and origX, cellTypeLevel and remainBlood are 0 in the copy.
     */
    public  Square(Square sq){
        _type = sq._type;
        origY = sq.origY;
        destY = sq.destY;
        mustFall = sq.mustFall;
        nLevel = sq.nLevel;
        nBlockLevel = sq.nBlockLevel;
        nHaveFill = false;
        destX = 0;
        isProccess = false;
        isShake = false;
    }

    public Type getType() {
        return _type;
    }
    /**
     * Reapplies the constructor's blood and block rule. For any other type, remainBlood and
     * nBlockLevel keep their previous values.
     */
    public void setType(Type t){
        _type = t;
        if(_type == Type.icon_pirate || _type == Type.icon_skull || _type == Type.box1)
        {
            remainBlood = 20;
            nBlockLevel = 1;
            if(_type == Type.box1)
                remainBlood = 0;
            else if(_type == Type.icon_skull)
                remainBlood = 30;
        }
        if(_type == Type.icon_poulpe || _type == Type.icon_poulpe2)
            remainBlood = 10;
    }

    public void setGift(Gift g)
    {
        gift = g;
    }

    /**
     * Compares only the piece type. Taking a Square rather than Object, this overloads equals and
     * is not the method collections call.
     */
    public boolean equals(Square sq){
        return sq._type == _type;
    }
    public boolean equals(Type t){
        return t == _type;
    }

    /**
     * Decodes a level-file number: 14 gives box1. Codes 0 and 16 and any unlisted value give
     * sqEmpty, and no code yields Type12 through Type63, icon_special or box2.
     */
    public static Type numToType(int nNum){
        Type type;
        switch (nNum)
        {
            case 0:
                type = Type.sqEmpty;
                break;
            case 1:
                type = Type.Type1;
                break;
            case 2:
                type = Type.Type2;
                break;
            case 3:
                type = Type.Type3;
                break;
            case 4:
                type = Type.Type4;
                break;
            case 5:
                type = Type.Type5;
                break;
            case 6:
                type = Type.Type6;
                break;
            case 7:
                type = Type.icon_skull;
                break;
            case 8:
                type = Type.icon_boat;
                break;
            case 9:
                type = Type.icon_key;
                break;
            case 10:
                type = Type.icon_poulpe;
                break;
            case 11:
                type = Type.icon_poulpe2;
                break;
            case 12:
                type = Type.icon_pirate;
                break;
            case 13:
                type = Type.Hole;
                break;
            case 14:
                type = Type.box1;
                break;
            case 15:
                type = Type.box2;
                break;
            case 16:
                type = Type.sqEmpty;
                break;
            default:
                type = Type.sqEmpty;
                break;
        }
        return type;
    }

    /**
     * Codes do not follow the enum order: 3 gives ThunderH and 4 gives ThunderV, while ThunderV is
     * declared first. Unknown codes give None.
     */
    public static Gift numToGift(int nNum)
    {
        Gift gift;
        switch (nNum)
        {
            case 0:
                 gift = Gift.None;
                break;
            case 1:
                gift = Gift.Time;
                break;
            case 2:
                gift = Gift.Thunder;
                break;
            case 3:
                gift = Gift.ThunderH;
                break;
            case 4:
                gift = Gift.ThunderV;
                break;
            case 5:
                gift = Gift.Explosion;
                break;
            default:
                gift = Gift.None;
                break;
        }
        return gift;
    }

    public enum Gift{
        None,
        Time,
        ThunderV,
        ThunderH,
        Thunder,
        Explosion
    }

    /**
     * The overlay a cell carries beneath its piece, tracked separately from the piece type.
     */
    public enum CellType {None, icon_ice, ground, brick, larva };
    public CellType cellType;
    public int cellTypeLevel;

    // Values 3 and 4 set the block level instead of the cell type
    public void assignCellType(int nValue){
        // Codes 1 and 2 both give icon_ice, differing only in cellTypeLevel. Codes 3 and 4 leave
        // cellType untouched, and any other value changes nothing.
        switch ( nValue )
        {
            case 0:
                cellType = CellType.None;
                cellTypeLevel = 0;
                break;
            case 1:
                cellType = CellType.icon_ice;
                cellTypeLevel = 1;
                break;
            case 2:
                cellType = CellType.icon_ice;
                cellTypeLevel = 2;
                break;
            case 3:
                nBlockLevel = 1;
                break;
            case 4:
                nBlockLevel = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Reverses numToType only for Type1 to Type6 and Hole. Every other type returns 0, so
     * icon_skull (code 7) round-trips to sqEmpty.
     */
    public static int typeToNumber(Type s) {
        switch (s) {
            case Type1:
                return 1;
            case Type2:
                return 2;
            case Type3:
                return 3;
            case Type4:
                return 4;
            case Type5:
                return 5;
            case Type6:
                return 6;
            case Hole:
                return 13;
            default:
                return 0;
        }
    }
    public boolean isEmpty(){
        return _type == Type.sqEmpty;
    }

    /**
     * Appends the level when it is not 1: Type1 at nLevel 2 gives "Type12", the name of an
     * existing enum constant, while level 1 gives plain "Type1".
     */
    public String getStringType(){
        return _type.toString() + (nLevel == 1 ? "" : nLevel);
    }

    public enum Type{
        sqEmpty,
        Type1,
        Type2,
        Type3,
        Type4,
        Type5,
        Type6,
        Type12,
        Type22,
        Type32,
        Type42,
        Type52,
        Type62,
        Type13,
        Type23,
        Type33,
        Type43,
        Type53,
        Type63,
        icon_special,
        icon_skull,
        icon_boat,
        icon_key,
        icon_poulpe,
        icon_poulpe2,
        icon_pirate,
        Hole,
        box1,
        box2
    }


    /**
     * True for the six basic types and icon_special, the membership held in _lstNormalType.
     */
    public static boolean isNormalCell(Type t){
        return _lstNormalType.contains(t);
    }
    /**
     * Only key and boat pieces count as fall types.
     */
    public boolean isFallType(){
        return _type == Type.icon_key || _type == Type.icon_boat;
    }
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
     */
    private static List<Type> _lstNormalType = Arrays.asList(
            Type.Type1,
            Type.Type2,
            Type.Type3,
            Type.Type4,
            Type.Type5,
            Type.Type6,
            Type.icon_special
    );
}
