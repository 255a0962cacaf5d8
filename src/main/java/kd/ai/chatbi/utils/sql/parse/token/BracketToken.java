/*
 * Collects the tokens between a left bracket and its right bracket into children by reading the
 * Lexer until BracketTokenRight, which is not stored. It also acts as a TokenIterator, so its
 * children can be read back in order through nextToken. isState is set once a statement keyword is
 * added and switches output to a multi-line form; otherwise the contents print inline.
 */
package kd.ai.chatbi.utils.sql.parse.token;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.lexer.TokenIterator;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;

public class BracketToken extends Token implements TokenIterator {

    /**
     * True once a STATE_KEYWORDS child is added or when requested through the constructor; chooses
     * outState over outNoState.
     */
    boolean isState;

    /**
     * Cursor for nextToken; nothing shown resets it, so the children are read through once.
     */
    int readIndex;

    public BracketToken() {
        super(TokenType.BracketTokenLeft);
    }

    public BracketToken(boolean isState) {
        super(TokenType.BracketTokenLeft);
        this.isState = isState;
    }

    public void addToken(Token token) {
        if (children == null) {
            children = new ArrayList<>();
        }
        // Only statement keywords are re-parented to this bracket; other tokens keep their parent.
        if (token.getType().getValue() == TokenType.STATE_KEYWORDS.value) {
            token.setParent(this);
            isState = true;
        }
        children.add(token);
    }

    @Override
    public Token parse(Lexer lexer) {
        Token next = null;
        for (; ; ) {
            next = lexer.nextToken();
            // A null token while input remains is recorded as Lexer.sqlEnd before reading on. At the
            // end of input the bracket is left unclosed and parsing ends.
            if (next == null) {
                if (lexer.hasNext()) {
                    addToken(Lexer.sqlEnd);
                    next = lexer.nextToken();
                } else {
                    return null;
                }
            }
            if (null != next) {
                // Returning null hands no follow-on token back to the caller.
                if (next.getType() == TokenType.BracketTokenRight) {
                    // unwrap a redundant nested bracket such as ((...))
                    if (children != null && children.size() == 1 && children.get(0) instanceof BracketToken) {
                        // The inner bracket's list is taken over by reference, not copied.
                        children = ((BracketToken) (children.get(0))).getTokens();
                    }
                    return null;
                }
                addToken(next);
            }
        }
    }

    @Override
    public Token nextToken() {
        // Returns children in order, and null once they are exhausted or when there are none.
        if (children != null && children.size() > 0 && readIndex < children.size()) {
            Token next = children.get(readIndex);
            readIndex++;
            return next;
        }
        return null;
    }

    public boolean hasTokenType(TokenType tokenType) {
        for (Token token : children) {
            if (token.getType() == tokenType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by numeric value, so any type sharing that value matches, e.g. AND for
     * TokenType.LOGIC's value, unlike hasTokenType's exact match.
     */
    public boolean hasTokenTypeValue(int tokenTypeValue) {
        for (Token token : children) {
            if (token.getType().getValue() == tokenTypeValue) {
                return true;
            }
        }
        return false;
    }

    public List<Token> getTokens() {
        return children;
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        if (isState) {
            outState(builder, context);
        } else {
            outNoState(builder, context);
        }
    }

    /**
     * Children are printed back to back with no separator; the closing bracket goes on its own
     * line, indented by blankSpace.
     */
    public void outState(StringBuf builder, OutContext context) {
        builder.append("(\n");
        if (children != null) {
            for (Token token : children) {
                token.out(builder, context);
            }
        }
        builder.append("\n");
        blankSpace(builder);
        builder.append(")");
    }

    public void outNoState(StringBuf builder, OutContext context) {
        builder.append("(");
        if (children != null) {
            for (Token token : children) {
                token.out(builder, context);
            }
        }
        builder.append(")");
    }

    @Override
    public int getLevel() {
        if (parent != null) {
            // Two levels less than Token's default, floored at 0; e.g. 5 gives 3 and 1 gives 0.
            // With no parent the level is 0.
            int level = super.getLevel() - 2;
            return level > 0 ? level : 0;
        }
        return 0;
    }

    @Override
    public void setParent(Token parent) {
        this.parent = parent;
    }

    @Override
    public Token deepCopy0() {
        // Creates a fresh bracket with the same form and parent.
        BracketToken token = new BracketToken(isState);
        token.setParent(parent);
        return token;
    }
}
