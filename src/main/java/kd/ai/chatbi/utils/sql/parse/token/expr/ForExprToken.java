/*
 * Parses a #FOREACH block into two parts: the token right after the keyword, kept as the loop
 * header, and a body holding every following token up to #END. parse must run first, since it
 * creates the body that setParent, out0, deepCopy0 and accept all use. When printed, only the body
 * is written, once; the header is kept for visitors and copies. Visitors see the header, then the
 * body, then this token.
 */
package kd.ai.chatbi.utils.sql.parse.token.expr;

import kd.ai.chatbi.utils.sql.parse.lexer.Lexer;
import kd.ai.chatbi.utils.sql.parse.operator.StringBuf;
import kd.ai.chatbi.utils.sql.parse.token.ExprToken;
import kd.ai.chatbi.utils.sql.parse.token.KeywordsToken;
import kd.ai.chatbi.utils.sql.parse.token.Token;
import kd.ai.chatbi.utils.sql.parse.token.TokenType;
import kd.ai.chatbi.utils.sql.parse.visitor.OutContext;
import kd.ai.chatbi.utils.sql.parse.visitor.TokenVisitor;

/**
 * #FOREACH(****)
 */
public class ForExprToken extends KeywordsToken {
    Token forContent;
    Token content;

    public ForExprToken() {
        super(TokenType.FOR_EXPR);
    }

    @Override
    public Token parse(Lexer lexer) {
        // The first token after #FOREACH becomes the header, whatever its type.
        forContent = lexer.nextToken();
        content = new ExprToken();
        Token token = lexer.nextToken();
        // Stops at #END, which is consumed and not kept, or at end of input (null), so an
        // unterminated block takes the rest of the input.
        while (token != null && token.getType() != TokenType.END_EXPR) {
            content.addChild(token);
            token = lexer.nextToken();
        }
        content.setParent(this);
        return null;
    }

    @Override
    public void setParent(Token parent) {
        // The body is re-parented to this token's own parent, so its children hang at the same
        // level as this token; this needs parse to have created the body.
        super.setParent(parent);
        content.setParent(parent);
    }

    @Override
    public void out0(StringBuf builder, OutContext context) {
        // The header is not written here; only the collected body tokens are output.
        content.out(builder, context);
    }

    @Override
    public Token deepCopy0() {
        ForExprToken forExprToken = new ForExprToken();
        forExprToken.content = content.deepCopy();
        // Both parts are deep-copied, so the copy shares no tokens with this one.
        forExprToken.forContent = forContent.deepCopy();
        return forExprToken;
    }

    public Token getForContent() {
        return forContent;
    }

    public void setForContent(Token forContent) {
        this.forContent = forContent;
    }

    public Token getContent() {
        return content;
    }

    public void setContent(Token content) {
        this.content = content;
    }

    @Override
    public void accept(TokenVisitor[] visitors, Lexer lexer) {
        // The header and body are walked before this token itself is visited.
        forContent.accept(visitors, lexer);
        content.accept(visitors, lexer);
        super.accept(visitors, lexer);
    }
}
