/*
 * A keyword table consulted while tokenizing SQL. Stateful keywords map to a factory that builds a
 * new token on each lookup; stateless keywords map to one shared instance. Each keyword is stored
 * in upper and lower case only, so "Select" matches neither. A multi-word keyword also registers
 * its first word as a HalfToken. A single word marks hashArray at the sum of its character codes,
 * which keywordsGuess reports as a quick check before a map lookup. Subclasses add entries in
 * their own constructors.
 */
package kd.ai.chatbi.utils.sql.parse.tokens;

import java.util.HashMap;
import java.util.Map;

import kd.ai.chatbi.utils.sql.parse.token.CaseWhenToken;
import kd.ai.chatbi.utils.sql.parse.token.DeleteToken;
import kd.ai.chatbi.utils.sql.parse.token.ForToken;
import kd.ai.chatbi.utils.sql.parse.token.FromToken;
import kd.ai.chatbi.utils.sql.parse.token.GroupBy;
import kd.ai.chatbi.utils.sql.parse.token.HalfToken;
import kd.ai.chatbi.utils.sql.parse.token.HavingToken;
import kd.ai.chatbi.utils.sql.parse.token.IfToken;
import kd.ai.chatbi.utils.sql.parse.token.InsertToken;
import kd.ai.chatbi.utils.sql.parse.token.IsToken;
import kd.ai.chatbi.utils.sql.parse.token.JoinToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsNoStateToken;
import kd.ai.chatbi.utils.sql.parse.token.Limit;
import kd.ai.chatbi.utils.sql.parse.token.NotExistsToken;
import kd.ai.chatbi.utils.sql.parse.token.OnToken;
import kd.ai.chatbi.utils.sql.parse.token.OrderBy;
import kd.ai.chatbi.utils.sql.parse.token.SelectToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.token.UnionAllToken;
import kd.ai.chatbi.utils.sql.parse.token.UpdateSetToken;
import kd.ai.chatbi.utils.sql.parse.token.UpdateToken;
import kd.ai.chatbi.utils.sql.parse.token.WhereToken;
import kd.ai.chatbi.utils.sql.parse.token.WithRecursiveToken;
import kd.ai.chatbi.utils.sql.parse.token.WithToken;
import kd.ai.chatbi.utils.sql.parse.token.expr.ForExprToken;
import kd.ai.chatbi.utils.sql.parse.token.expr.IfExprToken;

public class SqlTokens implements Tokens{
    /**
     * Keyword to factory; tokens made here receive their own parsed children, so each lookup needs
     * a new instance.
     */
    private Map<String, TokenCreater> stateKeywordsMap = new HashMap<>(128);
    /**
     * Keyword to token; the same object is returned on every lookup.
     */
    private Map<String, Token> noStatekeywordsMap = new HashMap<>(128);
    /**
     * Indexed by the character-code sum of each single-word keyword as registered; for example,
     * "SELECT" is 83+69+76+69+67+84 = 448.
     */
    boolean[] hashArray = new boolean[2000];
    /**
     * Shared #END marker; IfExprToken and ForExprToken end their bodies at a token of this type.
     */
    public static KeywordsNoStateToken END_EXPR = new KeywordsNoStateToken(TokenType.END_EXPR, "#END");
    public SqlTokens(){
        // Two-word entries such as "GROUP BY" also register HalfToken("GROUP") through
        // addStateKeywordsToken.
        this.addStateKeywordsToken("SELECT", new SelectCreater());
        this.addStateKeywordsToken("FROM", new FromCreater());
        this.addStateKeywordsToken("WHERE", new WhereCreater());
        this.addStateKeywordsToken("ON", new OnCreater());
        this.addStateKeywordsToken("JOIN", new JoinCreater());
        this.addStateKeywordsToken("INTER JOIN", new InterJoinCreater());
        this.addStateKeywordsToken("LEFT JOIN", new LeftJoinCreater());
        this.addStateKeywordsToken("RIGHT JOIN", new RightJoinCreater());
        this.addStateKeywordsToken("INNER JOIN", new InnerJoinCreater());
        this.addStateKeywordsToken("GROUP BY", new GroupByCreater());
        this.addStateKeywordsToken("HAVING", new HavingCreater());
        this.addStateKeywordsToken("ORDER BY", new OrderByCreater());
        this.addStateKeywordsToken("LIMIT", new LimitCreater());
        this.addStateKeywordsToken("CASE", new CaseWhenCreater());
        this.addStateKeywordsToken("INSERT INTO", new InsertIntoCreater());
        this.addStateKeywordsToken("UPDATE", new UpdateCreater());
        this.addStateKeywordsToken("SET", new SetCreater());
        this.addStateKeywordsToken("DELETE", new DeleteCreater());
        this.addStateKeywordsToken("UNION ALL", new UnionAllCreater());
        this.addStateKeywordsToken("WITH", new WithCreater(false));
        this.addStateKeywordsToken("WITH RECURSIVE", new WithCreater(true));
        this.addStateKeywordsToken("EXISTS", new ExistsCreater());
        this.addStateKeywordsToken("NOT EXISTS", new NotExistsCreater());
        // "IF" and "#IF" are separate keys; the '#' (35) also gives "#IF" a different hash sum.
        this.addStateKeywordsToken("IF", new IfCreater());
        this.addStateKeywordsToken("FOR", new ForCreater());
        this.addStateKeywordsToken("#IF", new IfExprCreater());
        this.addStateKeywordsToken("#FOREACH", new ForExprCreater());

        // Stateless keywords; two-word ones like "NOT IN" and "IS NOT" add a HalfToken for their
        // first word through the same split rule.
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.AS, "AS"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.AND, "AND"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.OR, "OR"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.IN, "IN"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.LIKE, "LIKE"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.BETWEEN, "BETWEEN"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.BY, "BY"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.DESC, "DESC"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.ASC, "ASC"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.DISTINCT, "DISTINCT"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.NOT_IN, "NOT IN"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.NOT_LIKE, "NOT LIKE"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.IS_NOT, "IS NOT"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.WHEN, "WHEN"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.THEN, "THEN"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.ELSE, "ELSE"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.BEGIN, "BEGIN"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.END, "END"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.NO_STATE_KEYWORDS, "INTO"));
        this.addNoStateKeywordsToken(new KeywordsNoStateToken(TokenType.ELSE_EXPR, "#ELSE"));
        this.addNoStateKeywordsToken(END_EXPR);

        // Several of these first words are also added by the two-word keywords above; map put
        // replaces the earlier entry for the same key.
        this.addNoStateKeywordsToken(new IsToken());
        this.addNoStateKeywordsToken(new HalfToken("NOT"));
        this.addNoStateKeywordsToken(new HalfToken("INTER"));
        this.addNoStateKeywordsToken(new HalfToken("LEFT"));
        this.addNoStateKeywordsToken(new HalfToken("RIGHT"));
        this.addNoStateKeywordsToken(new HalfToken("GROUP"));
        this.addNoStateKeywordsToken(new HalfToken("ORDER"));
        this.addNoStateKeywordsToken(new HalfToken("INSERT"));
        this.addNoStateKeywordsToken(new HalfToken("UNION"));
    }

    @Override
    public Token getStateKeywordsToken(String keywords) {
        // Returns null for an unknown keyword; otherwise a new token from the factory.
        TokenCreater tc = stateKeywordsMap.get(keywords);
        if(tc != null)
        {
            return tc.create();
        }
        return null;
    }

    @Override
    public Token getNoStateKeywordsToken(String keywords) {
        // Null when absent; otherwise the shared instance registered for that spelling.
        return noStatekeywordsMap.get(keywords);
    }

    public void addStateKeywordsToken(String keywords, TokenCreater tokenCreater)
    {
        // Only these two spellings are stored; mixed case needs the caller to normalise first.
        stateKeywordsMap.put(keywords.toUpperCase(), tokenCreater);
        stateKeywordsMap.put(keywords.toLowerCase(), tokenCreater);
        // Splits on single spaces: "UNION ALL" gives ["UNION", "ALL"], so HalfToken("UNION") is
        // registered and the full phrase is not hashed.
        if(keywords.split(" ").length > 1)
        {
            String halfKey = keywords.split(" ")[0];
            this.addNoStateKeywordsToken(new HalfToken(halfKey));
        }else {
            // Plain sum of char codes, e.g. "WHERE" = 87+72+69+82+69 = 379; words with the same
            // letters share a sum, so a hit only means a map lookup is worthwhile.
            int hash = 0;
            for(int i=0;i<keywords.length();i++)
            {
                hash += keywords.charAt(i);
            }
            // The sum must be below 2000, the array length, or this store throws
            // ArrayIndexOutOfBoundsException.
            hashArray[hash] = true;
        }
    }

    public void addNoStateKeywordsToken(KeywordsNoStateToken token)
    {
        noStatekeywordsMap.put(token.getKeywords().toUpperCase(), token);
        noStatekeywordsMap.put(token.getKeywords().toLowerCase(), token);
        // The recursive call passes a one-word HalfToken, so it takes the else branch and
        // recursion stops after one level.
        if(token.getKeywords().split(" ").length > 1)
        {
            String halfKey = token.getKeywords().split(" ")[0];
            this.addNoStateKeywordsToken(new HalfToken(halfKey));
        }else {
            int hash = 0;
            for(int i=0;i<token.getKeywords().length();i++)
            {
                hash += token.getKeywords().charAt(i);
            }
            hashArray[hash] = true;
        }
    }

    /**
     * Factory for stateful keyword tokens; create is called once per lookup.
     */
    public static interface TokenCreater{
        Token create();
    }

    /**
     * Creator base that carries a token type and keyword text; subclasses supply create.
     */
    public static abstract class KeyWordsCreater implements TokenCreater{
        String keywords;
        TokenType type;

        public KeyWordsCreater(TokenType type, String keywords) {
            this.type = type;
            this.keywords = keywords;
        }

        public String getKeywords() {
            return keywords;
        }

        public TokenType getType() {
            return type;
        }

        @Override
        public abstract Token create();
    }

    /**
     * Each creator below returns a new instance of its token type on every call.
     */
    public static class SelectCreater implements TokenCreater{
        @Override
        public Token create() {
            return new SelectToken();
        }
    }
    public static class FromCreater implements TokenCreater{
        @Override
        public Token create() {
            return new FromToken();
        }
    }
    public static class WhereCreater implements TokenCreater{
        @Override
        public Token create() {
            return new WhereToken();
        }
    }
    public static class OnCreater implements TokenCreater{
        @Override
        public Token create() {
            return new OnToken();
        }
    }
    public static class JoinCreater implements TokenCreater{
        @Override
        public Token create() {
            return new JoinToken();
        }
    }

    /**
     * The join variants share JoinToken and differ only in the phrase passed to it.
     */
    public static class InterJoinCreater implements TokenCreater{
        @Override
        public Token create() {
            return new JoinToken("INTER JOIN");
        }
    }
    public static class LeftJoinCreater implements TokenCreater{
        @Override
        public Token create() {
            return new JoinToken("LEFT JOIN");
        }
    }

    public static class RightJoinCreater implements TokenCreater{
        @Override
        public Token create() {
            return new JoinToken("RIGHT JOIN");
        }
    }

    public static class InnerJoinCreater implements TokenCreater{
        @Override
        public Token create() {
            return new JoinToken("INNER JOIN");
        }
    }

    public static class GroupByCreater implements TokenCreater{
        @Override
        public Token create() {
            return new GroupBy();
        }
    }

    public static class HavingCreater implements TokenCreater{
        @Override
        public Token create() {
            return new HavingToken();
        }
    }

    public static class OrderByCreater implements TokenCreater{
        @Override
        public Token create() {
            return new OrderBy();
        }
    }

    public static class LimitCreater implements TokenCreater{
        @Override
        public Token create() {
            return new Limit();
        }
    }

    public static class CaseWhenCreater implements TokenCreater{
        @Override
        public Token create() {
            return new CaseWhenToken();
        }
    }

    public static class InsertIntoCreater implements TokenCreater{
        @Override
        public Token create() {
            return new InsertToken();
        }
    }

    public static class UpdateCreater implements TokenCreater{
        @Override
        public Token create() {
            return new UpdateToken();
        }
    }

    public static class DeleteCreater implements TokenCreater{
        @Override
        public Token create() {
            return new DeleteToken();
        }
    }

    public static class SetCreater implements TokenCreater{
        @Override
        public Token create() {
            return new UpdateSetToken();
        }
    }


    public static class UnionAllCreater implements TokenCreater{
        @Override
        public Token create() {
            return new UnionAllToken();
        }
    }

    public static class ExistsCreater implements TokenCreater{
        @Override
        public Token create() {
            // EXISTS uses the ExistsToken nested in NotExistsToken.
            return new NotExistsToken.ExistsToken();
        }
    }

    public static class NotExistsCreater implements TokenCreater{
        @Override
        public Token create() {
            return new NotExistsToken();
        }
    }

    public static class IfCreater implements TokenCreater{
        @Override
        public Token create() {
            return new IfToken();
        }
    }

    public static class ForCreater implements TokenCreater{
        @Override
        public Token create() {
            return new ForToken();
        }
    }

    public static class IfExprCreater implements TokenCreater{
        @Override
        public Token create() {
            return new IfExprToken();
        }
    }

    public static class ForExprCreater implements TokenCreater{
        @Override
        public Token create() {
            return new ForExprToken();
        }
    }

    /**
     * One class serves both "WITH" and "WITH RECURSIVE"; the flag set at registration picks the
     * token type.
     */
    public static class WithCreater implements TokenCreater{
        boolean hasRecursive;

        public WithCreater(boolean hasRecursive) {
            this.hasRecursive = hasRecursive;
        }

        @Override
        public Token create() {
            if(hasRecursive)
            {
                return new WithRecursiveToken();
            }else {
                return new WithToken();
            }
        }
    }

    @Override
    public boolean keywordsGuess(int hash)
    {
        // Sums past the array end return false instead of throwing, since no registered keyword
        // can have them.
        if(hash >= hashArray.length)
        {
            return false;
        }
        return hashArray[hash];
    }
}
