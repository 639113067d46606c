/*
 * Holds the game's user-facing Russian text as string constants, with no logic. The groups are
 * credits, stat labels, prompts, status and error messages, words for rough amounts and one long
 * help screen. Several messages are cut into consecutive constants that read as one sentence only
 * in their declared order. A few labels are in English rather than Russian.
 */
package Quest2;

/**
 * Строки с текстом игры.
 */
class GameTexts {
    /**
     * Credit strings; the two labels that end in a colon and a space let a name constant follow
     * directly.
     */
    public static final String COPYRIGHT_AUTHOR = "(c) Иван Петров, GameStudio";
    public static final String GAME_TITLE_RU = "Властелины Тьмы";
    public static final String GRAPHICS_CREDIT = "Графика: ";
    public static final String GRAPHICS_ARTIST = "Сергей Иванов";
    public static final String GRAPHICS_ARTIST_SECOND = "Павел Смирнов";
    public static final String PROGRAMMING_CREDIT = "Программирование: ";
    public static final String PROGRAMMER = "Иван Петров";
    public static final String COPYRIGHT_PUBLISHER = "(c) publisher.example";

    /**
     * Interface labels and prompts: the entries ending in a question mark are questions, and the
     * MSG_ entries are full status or error sentences.
     */
    public static final String QUESTS = "Задания";
    public static final String ACTS_ON = "Действует на";
    public static final String ALL_RACES = "все расы";
    public static final String MSG_NO_DISCARD = "В этом месте нельзя мусорить. Выберите другое место.";
    public static final String MSG_NO_ARMY_SPACE = "Нет места в армии";
    public static final String ATTACK = "Атака";
    public static final String ATTACK_QUESTION = "Атаковать?";
    public static final String MSG_PACK_FULL = "Рюкзак полностью заполнен";
    public static final String BUY_SPELL_QUESTION = "Купить заклинание?";
    public static final String MSG_MAGIC_OWN_ARMY = "Невозможно использовать магию на своей армии.";
    public static final String MSG_SPELLS_USED = "Все заклинания уже использованы.";
    /**
     * STRENGTH and STRENGTH_ALT hold identical text, so changing one does not change what users of
     * the other show.
     */
    public static final String STRENGTH = "Сила";
    public static final String STRENGTH_ALT = "Сила";
    public static final String DAMAGE = "Урон";
    public static final String BATTLE_RESULT = "Результат Сражения";
    public static final String DEFENSE = "Защита";
    public static final String DISCARD_QUESTION = "Выбросить?";
    /**
     * Unlike the Russian strings around it, this label is in English, as are HERO_ARMY and NOBODY.
     */
    public static final String ENEMY_ARMY = "Enemy Army";
    public static final String EXPERIENCE = "Опыт";
    /**
     * Russian words for rough amounts, as are HUNDREDS, MANY, SEVERAL, DOZEN, VERY_MANY,
     * PAIR_OF_HUNDREDS and HORDE; each names a size without giving a number.
     */
    public static final String THREE_FOUR = "три-четыре";
    /**
     * This constant and the next two are three lines of one sentence about losing the army on
     * surrender, followed by SURRENDER_QUESTION.
     */
    public static final String MSG_SURRENDER = "Если Вы капитулируете, то вся";
    public static final String MSG_ARMY_LOST = "Ваша армия будет потеряна и Вы";
    public static final String MSG_RETURN_START = "вернетесь на начальную позицию.";
    public static final String SURRENDER_QUESTION = "Сдаться?";
    /**
     * A single unbroken paragraph, unlike the split messages, so it carries no line breaks of its
     * own.
     */
    public static final String MSG_AFTER_DEFEAT = "После того, как Ваша армия была разбита Вам удалось вырваться из лап врага и вернуться на начальную позицию. Немного уроков по тактике и Вы снова готовы к бою.";
    public static final String GOLD = "Золото";
    public static final String COINS = "монет";
    public static final String HERO_ARMY = "Hero's Army";
    public static final String MSG_HERO_REACHED = "Герой достиг";
    /**
     * Ends with a space so a level value can be appended, and the sentence then continues with
     * MSG_GATES.
     */
    public static final String MSG_ONLY_HERO_LEVEL = "Только Герой уровня ";
    public static final String HEALTH = "Здоровье";
    public static final String HUNDREDS = "сотни";
    public static final String MSG_GATES = "может пройти через ворота.";
    public static final String MSG_KING_BUSY = "Король сейчас занят решением важных государственных проблем и не может Вас принять. Зайдите, пожалуйста, позже.";
    public static final String LEADERSHIP = "Лидерство";
    public static final String LEVEL = "Уровень";
    public static final String MANY = "много";
    /**
     * Short and full forms of the same labels sit side by side, such as LEVEL_ABBR beside LEVEL
     * and MAGIC_ATTACK_SHORT beside MAGIC_ATTACK; the two magic-resist entries differ only by a
     * space after the period.
     */
    public static final String LEVEL_ABBR = "Урв.";
    public static final String MAGIC_ATTACK_SHORT = "Магич.Атака";
    public static final String MAGIC_ATK_DEF = "Магия Атк/Защ";
    public static final String MAGIC_ATTACK = "Магич. Атака";
    public static final String MSG_MAGIC_USED = "Магия уже использовалась. Вы можете использовать магию героя только один раз за ход.";
    public static final String MAGIC_LEVEL = "Уровень Магии";
    public static final String MAGIC_RESIST_SHORT = "Сопр. Магии";
    public static final String MAGIC_RESIST = "Сопр.Магии";

    /**
     * Multi-line help built by concatenation: double newlines separate the goal, the map-mode keys
     * and the battle-mode keys. Each movement or fire line pairs a named key with its number-key
     * alternative.
     */
    public static final String HELP_TEXT = "Цель игры - победить Властелинов Тьмы и освободить Королевство " +
            "(описано в задании 'Властелины Тьмы').\n\n" +
            "РЕЖИМ КАРТЫ):\n\n" +
            "Up, 2 - Идти Вверх\n" +
            "Down, 8 - Идти Вниз\n" +
            "Left, 4 - Идти Налево\n" +
            "Right, 6 - Идти Направо\n" +
            "Fire, 5 - Карта\n" +
            "Softkey1 - Меню\n" +
            "Softkey2 - Выход в Главное Меню\n" +
            "* - Вкл/Выкл звук\n\n" +
            "РЕЖИМ БИТВЫ\n\n" +
            "Up, 2 - Курсор Вверх\n" +
            "Down, 8 - Курсор Вниз\n" +
            "Left, 4 - Курсор Влево\n" +
            "Right, 6 - Курсор Вправо\n" +
            "Fire, 5 - Атаковать\n" +
            "* - Вкл/Выкл звук\n\n" +
            "Дополнительную информацию и документацию к игре " +
            "можно найти на http://games.example ";
    public static final String LOADING = "Загрузка...";
    /**
     * Five constants form one confirmation: the first three warn that the current game will be
     * lost and restarted, and MSG_ARE_YOU_SURE with MSG_NEW_GAME_QUESTION asks whether to start a
     * new game.
     */
    public static final String MSG_CURRENT_GAME = "Ваша текущая игра";
    public static final String MSG_LOST_NEW_GAME = "бужет потеряна и новая игра";
    public static final String MSG_STARTS_OVER = "начнется с начала.";
    public static final String MSG_ARE_YOU_SURE = "Вы уверены, что";
    public static final String MSG_NEW_GAME_QUESTION = "хотите начать новую игру?";
    public static final String MSG_WAIT = "Подождите пожалуйста...";
    public static final String NEXT_LEVEL = "След. Уровень";
    public static final String NOBODY = "Nobody";
    /**
     * The two literals join into one constant string with no line break between the sentences.
     */
    public static final String MSG_NO_MERCENARIES = "Извините, но у меня сейчас нет наемников. " +
            "Зайдите позже.";
    public static final String NO = "Нет";
    public static final String MSG_MAGIC_EXHAUSTED = "Очень сожадею, но я уже распордал все магические свитки.";
    public static final String MSG_NOT_ENOUGH_GOLD = "Недостаточно золота";
    public static final String MSG_CANNOT_CAST = "Этот воин не способен использовать магию.";
    public static final String MSG_BOOK_EMPTY = "Книга заклинаний пуста.";
    public static final String DOZEN = "десяток";
    public static final String PRICE = "Цена";
    public static final String QUANTITY = "Кол";
    public static final String MSG_QUEST_DONE = "Задание выполнено";
    /**
     * MSG_NOT_NOW with MSG_HIRE_THESE, and MSG_HERO_LEVEL_LOW with MSG_RECRUIT_THESE, each read as
     * one two-line sentence.
     */
    public static final String MSG_NOT_NOW = "Сейчас невозможно";
    public static final String MSG_HIRE_THESE = "нанять этих воинов.";
    public static final String MSG_HERO_LEVEL_LOW = "Уровень Героя недостаточен";
    public static final String MSG_RECRUIT_THESE = "для рекрута этих воинов.";
    public static final String HIRE_QUESTION = "Нанять этих воинов?";
    public static final String MSG_SCOUT_REPORTS = "Разведка сообщает";
    public static final String SEVERAL = "несколько";
    public static final String SPEED = "Скорость";
    public static final String MAGIC = "Магия";
    public static final String MAGIC_SHORT = "Маг.";
    public static final String MSG_NO_BOOK_SPACE = "Нет места в книге заклинаний.";
    public static final String VERY_MANY = "очень много";
    public static final String TAKE_QUESTION = "Взять?";
    public static final String MSG_NO_ONE_IN_CELL = "В выбранной клетке никого нет. Выберите цель перед использованием магии.";
    public static final String PAIR_OF_HUNDREDS = "пара сотен";
    public static final String MSG_YOU_FOUND = "Вы нашли";
    public static final String HORDE = "орда";
}
