package unnamed;

/**
 * Labels of the profile and search choice groups. Selected labels travel as "A, B." and are found
 * again with indexOf, so no label may contain another, ", " or ".".
 */
public class Texts
{
    /**
     * For example, adding "Кинотеатр" would make indexOf find "Кино" in "Кинотеатр." as well.
     */
    public static final String[] hobbies = {
        "Музыка", "Спорт", "Кино", "Книги", "Путешествия", "Компьютеры"
    };
    public static final String[] friendForms = {
        "Друга", "Подругу", "Компанию"
    };
    public static final String[] approaches = {
        "Общаться", "Встречаться", "Флиртовать"
    };
}
